package tr.brirovex.gaziantep.ekipsackolik;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tr.brirovex.gaziantep.ekipsackolik.app.SplashScreen;
import tr.brirovex.gaziantep.ekipsackolik.app.user.WelcomeActivity;

public class StartFlowTest extends AppTestBase {
    @Test
    public void firstRunGoesFromTheStartCheckToTheIntroScreens() {
        start(SplashScreen.class);
        WelcomeActivity w = follow(WelcomeActivity.class);
        assertTrue(texts(w), texts(w).contains("Hoş Geldiniz"));
    }
}
