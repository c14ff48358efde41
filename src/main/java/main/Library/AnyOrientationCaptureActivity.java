/*
 * Subclasses the barcode library's CaptureActivity unchanged and adds no behavior of its own.
 */
package main.Library;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
