/*
 * Robolectric tests drive MainActivity in the host that Start sets up: a paired HC-05 and a
 * testdata folder. Most tests launch the activity, tap START APPLICATION!, wait for the link, then
 * click a view. They check the word written to Mode.txt, Power.txt or Crop.txt, the toast shown,
 * and the bytes the app wrote to the shadow socket. Every send is expected as the five-byte frame
 * 40, 43, crop, mode, pow, written once at the click and twice more within 220 ms of looper time.
 */
package eco.ecofrost.v1.final_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The folder Start.host() returns; the app's Mode.txt, Power.txt and Crop.txt are read back
     * from it.
     */
    File testdata;

    @Before
    public void setUp() {
        // The frame bytes are static and outlive an activity.
        MainActivity.crop = 1;
        MainActivity.mode = 1;
        MainActivity.pow = 1;
        // Runs before each test because tests change the adapter: one turns it off and another
        // empties the bonded set.
        testdata = Start.host();
    }

    /** Taps START APPLICATION! on the latest dialog. */
    static void tapStart() {
        // The latest dialog is the one MainActivity shows at launch, and its positive button is
        // START APPLICATION!.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper, so the UI reflects the tap before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, at most 5 s, until the link to HC-05 is open. */
    static void awaitLink() throws InterruptedException {
        // Gives 500 turns of 10 ms, which is 5 s; on timeout it returns quietly and the caller's
        // later assertions fail instead.
        for (int i = 0; i < 500 && !ShadowToast.showedToast("Bluetooth Opened"); i++) {
            Thread.sleep(10);
            // The link opens off the main thread, so each turn idles the main looper to run
            // anything queued for it, such as the toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the activity, taps START APPLICATION! and waits for the link. */
    MainActivity start() throws InterruptedException {
        MainActivity activity = Start.launch().get();
        tapStart();
        awaitLink();
        return activity;
    }

    /** The one socket that the shadow HC-05 hands out, whatever the UUID. */
    static BluetoothSocket socket() throws IOException {
        // A test that calls this before tapping start holds the same socket the app will connect,
        // so it can block or close it.
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** What the app has written to the socket since the last call. */
    static byte[] sent(MainActivity activity) throws IOException {
        // Reading drains the sink, so the next call sees only bytes written after this one.
        InputStream sink = shadowOf(activity.mmSocket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    /** The frame 40, 43, crop, mode, pow, three times by 220 ms. */
    static void assertSentThrice(MainActivity activity, int crop, int mode, int pow) throws IOException {
        // With crop 1, mode 3 and pow 1 this is {40, 43, 1, 3, 1}.
        byte[] frame = {40, 43, (byte) crop, (byte) mode, (byte) pow};
        assertArrayEquals(frame, sent(activity));
        // Advancing the clock by 220 ms must release both repeats; if either comes later, the
        // second array is one frame short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        assertArrayEquals(new byte[] {40, 43, (byte) crop, (byte) mode, (byte) pow,
                40, 43, (byte) crop, (byte) mode, (byte) pow}, sent(activity));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void startShowsTheDialogAndAsksToEnableBluetooth() {
        // setUp enabled the adapter, so it is turned off here to make the app ask for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = Start.launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("mCS Controls", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Power starts off: the off view shows and the on view is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.off).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.on).getVisibility());
    }

    @Test
    public void startWithoutBluetoothSaysSoAndShowsTheDialog() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Start.launch();
        assertEquals("No Bluetooth", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // START APPLICATION! goes on without Bluetooth.
        tapStart();
    }

    @Test
    public void startApplicationOpensBluetoothAndReadsTheCrop() throws Exception {
        // Crop.txt is seeded before launch, and the tap must read it into both crop_text and
        // getcrptext.
        try (FileWriter writer = new FileWriter(new File(testdata, "Crop.txt"))) {
            writer.write("CROP 4");
        }
        ActivityController<MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        // The socket is taken before the tap so that blockConnect holds the app's own connect().
        BluetoothSocket socket = socket();
        shadowOf(socket).blockConnect();
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without unblocking, and awaitLink then times out.
                return;
            }
            shadowOf(socket).unblockConnect();
        }).start();
        tapStart();
        // The tap returns while connect() still blocks.
        assertFalse(ShadowToast.showedToast("Bluetooth Opened"));
        // The crop is read on the tap itself, while the link is still pending.
        assertEquals("CROP 4", ((TextView) activity.findViewById(R.id.crop_text)).getText().toString());
        assertEquals("CROP 4", activity.getcrptext());
        awaitLink();
        assertTrue(ShadowToast.showedToast("Bluetooth Connected"));
        assertTrue(ShadowToast.showedToast("Bluetooth Opened"));
        // Leaving the app destroys the activity, and with it the link.
        controller.destroy();
        // The socket is closed once the activity is destroyed.
        assertFalse(socket.isConnected());
    }

    @Test
    public void startApplicationWithoutALinkDropsTheSends() throws IOException {
        // No HC-05 is paired.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        MainActivity activity = Start.launch().get();
        tapStart();
        assertFalse(ShadowToast.showedToast("Bluetooth Connected"));
        // imageView4 is AUTO: the file is still written, but without a link no send happens and no
        // mode toast is shown.
        activity.findViewById(R.id.imageView4).performClick();
        assertEquals("AUTO", read(new File(testdata, "Mode.txt")));
        assertFalse(ShadowToast.showedToast("Auto Mode"));

        // HC-05 is paired, but connect() fails.
        Start.host();
        // Closing the shared socket first is how this case makes the app's connect fail.
        socket().close();
        activity = Start.launch().get();
        tapStart();
        // Clicking the off view turns the system on, so Power.txt holds ON even though nothing is
        // sent.
        activity.findViewById(R.id.off).performClick();
        assertEquals("ON", read(new File(testdata, "Power.txt")));
        assertFalse(ShadowToast.showedToast("System is turned ON"));
    }

    @Test
    public void modeImagesWriteModeSendFramesAndCheckTheirButtons() throws Exception {
        MainActivity activity = start();
        // These arrays are parallel by index, and mode number i + 1 gives AUTO 1, SOLAR 2, GRID 3.
        int[] images = {R.id.imageView4, R.id.imageView5, R.id.imageView6};
        int[] buttons = {R.id.auto, R.id.solar, R.id.grid};
        String[] words = {"AUTO", "SOLAR", "GRID"};
        String[] toasts = {"Auto Mode", "Solar Mode", "Grid Mode"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(images[i]).performClick();
            assertEquals(words[i], read(new File(testdata, "Mode.txt")));
            assertEquals(i + 1, activity.getmode());
            // Crop and pow stay 1 from setUp, so for i = 1 the frame is {40, 43, 1, 2, 1}.
            assertSentThrice(activity, 1, i + 1, 1);
            assertTrue(((RadioButton) activity.findViewById(buttons[i])).isChecked());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // After the loop GRID is checked and AUTO is not, so only one mode button stays checked.
        assertFalse(((RadioButton) activity.findViewById(R.id.auto)).isChecked());
    }

    @Test
    public void modeImageOnAFreshInstallWritesAndSends() throws Exception {
        // File.delete removes the folder only if it is empty; when it does, the click must
        // recreate it to write Mode.txt.
        testdata.delete();
        MainActivity activity = start();
        activity.findViewById(R.id.imageView6).performClick();
        assertEquals("GRID", read(new File(testdata, "Mode.txt")));
        // GRID is mode 3, giving {40, 43, 1, 3, 1}.
        assertSentThrice(activity, 1, 3, 1);
    }

    @Test
    public void modeButtonsWriteModeAndSendFrames() throws Exception {
        MainActivity activity = start();
        int[] buttons = {R.id.auto, R.id.solar, R.id.grid};
        String[] words = {"AUTO", "SOLAR", "GRID"};
        for (int i = 0; i < 3; i++) {
            RadioButton button = activity.findViewById(buttons[i]);
            button.performClick();
            assertTrue(button.isChecked());
            assertEquals(words[i], read(new File(testdata, "Mode.txt")));
            assertSentThrice(activity, 1, i + 1, 1);
        }
    }

    @Test
    public void powerViewsSwapWritePowerAndSendFrames() throws Exception {
        MainActivity activity = start();
        View on = activity.findViewById(R.id.on);
        View off = activity.findViewById(R.id.off);
        // Off to on: pow is already 1 from setUp, so the frame is {40, 43, 1, 1, 1}.
        off.performClick();
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        assertEquals("ON", read(new File(testdata, "Power.txt")));
        assertEquals("System is turned ON", ShadowToast.getTextOfLatestToast());
        assertSentThrice(activity, 1, 1, 1);
        // On to off sets pow to 0, and the frame becomes {40, 43, 1, 1, 0}.
        on.performClick();
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(View.GONE, on.getVisibility());
        assertEquals("OFF", read(new File(testdata, "Power.txt")));
        assertEquals("System is turned OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getpower());
        assertSentThrice(activity, 1, 1, 0);
    }

    @Test
    public void cropPageMakesItsCropCurrent() throws Exception {
        MainActivity activity = start();
        // Item 1 is the second page, whose crop is 2.
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the support pager adapter's pattern of android:switcher, then the pager
        // id, then the position.
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewer + ":1");
        // The support library wraps a page's view in a frame of its own.
        ((ViewGroup) page.getView()).getChildAt(0).performClick();
        assertEquals("CROP 2", ((TextView) activity.findViewById(R.id.crop_text)).getText().toString());
        // A crop click writes Crop.txt but sends nothing.
        assertEquals("CROP 2", read(new File(testdata, "Crop.txt")));
        // imageView5 selects SOLAR, mode 2, and the frame {40, 43, 2, 2, 1} is the first send to
        // carry the new crop.
        activity.findViewById(R.id.imageView5).performClick();
        assertSentThrice(activity, 2, 2, 1);
    }
}
