package eco.ecofrost.v1.final_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Starts the app in its host, Robolectric: the host's part only. A paired HC-05 on the shadow
 * Bluetooth adapter stands in for the controller, and Robolectric's external storage for the
 * phone's. What the screen shows is saved as target/main.png and target/dialog.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws IOException {
        host();
        MainActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();

        save(activity.getWindow().getDecorView(), "target/main.png");
        save(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "target/dialog.png");
    }

    /** Enables the adapter, pairs HC-05 on it and makes the testdata folder, which it returns. */
    static File host() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice controller = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(controller).setName("HC-05");
        shadowOf(adapter).setBondedDevices(Collections.singleton(controller));
        File testdata = new File(Environment.getExternalStorageDirectory(), "testdata");
        testdata.mkdirs();
        return testdata;
    }

    /** Launches MainActivity as the launcher does. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static void save(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + name);
    }
}
