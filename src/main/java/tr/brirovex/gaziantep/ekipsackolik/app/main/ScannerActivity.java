package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * The scanner started through IntentIntegrator. Besides scanning it has a camera-switch control:
 * it ends the scan with result code 1 (RESULT_FIRST_USER), and the caller starts a new scan with
 * the other camera id.
 */
public class ScannerActivity extends CaptureActivity {
    Activity m_activity;
    LinearLayout lay_switch_camera;

    /**
     * Called by CaptureActivity.onCreate; replaces the library's layout with z_scanner, whose
     * scanner view keeps the id the library looks for.
     */
    @Override
    protected DecoratedBarcodeView initializeContent() {
        m_activity = this;
        setContentView(R.layout.z_scanner);

        lay_switch_camera = (LinearLayout) findViewById(R.id.lay_switch_camera);
        lay_switch_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        });

        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }
}
