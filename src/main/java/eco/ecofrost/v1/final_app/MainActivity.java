/*
 * Runs a controller screen that talks to a paired Bluetooth serial device and keeps its settings
 * in text files in a testdata folder on external storage. The start dialog's button looks up the
 * paired device and opens an RFCOMM link on a background thread. It also reads Crop.txt, Mode.txt
 * and Power.txt into string fields. Taps on the mode images, mode radio buttons and power images
 * change the static mode or pow value and overwrite the matching file. Each tap then sends a
 * five-byte frame, and sends it again after 100 ms and 220 ms with whatever values the fields hold
 * at that moment. Every send goes through mmOutputStream, which refuses writes until openBT swaps
 * in the socket's stream.
 */
package eco.ecofrost.v1.final_app;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Written on the connection thread by openBT and read on the UI thread by onDestroy. Being
     * volatile lets the UI thread see the new socket.
     */
    volatile BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    // Until openBT has connected, every write throws, so each send is caught as not connected.
    volatile OutputStream mmOutputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            throw new IOException("Bluetooth not Connected");
        }
    };
    /**
     * Set from the socket together with mmOutputStream once the link is up. It stays null before
     * that.
     */
    InputStream mmInputStream;
    String msg ;
    /**
     * These are static, so every instance shares one value, and settemp and sethum write here.
     */
    public static int temp,hum;
    ImageView p_on,p_off;
    /**
     * Last byte of every frame. It starts at 1, the ON branch of onClick sets it to 1 and the OFF
     * branch sets it to 0.
     */
    public  static  int pow=1;
    /**
     * Fourth byte of every frame. The auto, solar and grid handlers set it to 1, 2 and 3. The
     * default of 1 matches auto before any tap.
     */
    public  static int mode=1;
    /**
     * Third byte of every frame, changed only through setcrop. Being static, a value set from any
     * instance is what the next frame sends.
     */
    public  static int crop=1;
    RadioButton auto,solar,grid;
    ViewPager viewPager = null;
    TextView crop_txt;
    /**
     * Filled by appending the contents of Crop.txt when the start button runs. It stays empty if
     * the file cannot be opened.
     */
    String crp_txt="";
    /**
     * Mode.txt and Power.txt contents are appended into these two fields the same way as crp_txt.
     */
    String mode_text = "";
    String pwr_txt = "";
    String weight_txt = "0000";
    /**
     * Chunk size for the file reads. A 250-character file arrives as chunks of 100, 100 and 50
     * characters that are joined in order.
     */
    int data_block = 100;

    /**
     * Tag for the Log.e calls made when a send fails.
     */
    String TAG="com.example.aa.onepageapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Returns null on a device without Bluetooth. findBT checks for that before using the
        // adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(mBluetoothAdapter==null){
            Toast.makeText(this, "No Bluetooth",
                    Toast.LENGTH_LONG).show();
        }
        else if(!mBluetoothAdapter.isEnabled()){
            // Asks the user to turn Bluetooth on. findBT runs only later from the dialog button,
            // so the user can answer this request first.
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth,0);
        }

        // show() does not wait for the user, so the rest of onCreate keeps setting up views and
        // listeners. The button's code runs only after a tap.
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCancelable(false); // This blocks the 'BACK' button
        ad.setTitle("mCS Controls");
        ad.setIcon(R.drawable.copy);
        ad.setMessage("This Application is a proprietary of NORTHWIND LABS.");
        ad.setButton("START APPLICATION!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int k;
                // Runs on the UI thread before the connection thread starts, so mmDevice is
                // already set or still null when openBT checks it.
                findBT();
                // connect() blocks, so the connection is opened off the UI thread while the three
                // text files below are read. An IOException from it is caught there, and the
                // output stream keeps refusing every send.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            openBT();
                        }
                        catch(IOException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }).start();
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    // All state files live in a testdata folder at the root of external storage,
                    // made here on the first start.
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    dir.mkdirs();
                    File file = new File(dir, "Crop.txt");
                    // On a first run with no Crop.txt this throws FileNotFoundException and
                    // crp_txt stays empty. Each file has its own try, so one missing file does not
                    // stop the other reads.
                    FileInputStream fi = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fi);
                    char[] read = new char[data_block];
                    try {
                        // read returns -1 at end of file, which ends the loop. Only the first k
                        // characters of the buffer are valid, so only those are copied.
                        while ((k = isr.read(read)) > 0) {
                            String readstring = String.copyValueOf(read, 0, k);
                            crp_txt+=readstring;
                            read = new char[data_block];
                        }
                        isr.close();
                        // crop_txt is assigned further down in onCreate. The button can only be
                        // tapped after onCreate returns, so the view is set by then.
                        crop_txt.setText(crp_txt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Same chunked read as Crop.txt, appended into mode_text. Nothing here updates a
                // view from it.
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    FileInputStream fi = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fi);
                    char[] read = new char[data_block];
                    try {
                        while ((k = isr.read(read)) > 0) {
                            String readstring = String.copyValueOf(read, 0, k);
                            mode_text+=readstring;
                            read = new char[data_block];
                        }
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Same chunked read, appended into pwr_txt.
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Power.txt");
                    FileInputStream fi = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fi);
                    char[] read = new char[data_block];
                    try {
                        while ((k = isr.read(read)) > 0) {
                            String readstring = String.copyValueOf(read, 0, k);
                            pwr_txt+=readstring;
                            read = new char[data_block];
                        }
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        ad.show();

        // The pager gets six fragment pages from MyAdapter.
        viewPager = findViewById(R.id.viewer);

        FragmentManager fm = getSupportFragmentManager();
        viewPager.setAdapter(new MyAdapter(fm));

        // Kept as found: p_on is the view with id off, and p_off is the view with id on. onClick
        // switches on those ids.
        p_on=findViewById(R.id.off);
        p_off=findViewById(R.id.on);
        auto=findViewById(R.id.auto);
        solar=findViewById(R.id.solar);
        grid=findViewById(R.id.grid);


        ImageView auto_img = findViewById(R.id.imageView4);
        ImageView solar_img = findViewById(R.id.imageView5);
        ImageView grid_img = findViewById(R.id.imageView6);



        // A view keeps only its latest click listener. The listeners set below for auto, solar and
        // grid replace these, so onClick(View) is reached only from p_on and p_off.
        p_on.setOnClickListener(this);
        p_off.setOnClickListener(this);
        auto.setOnClickListener(this);
        solar.setOnClickListener(this);
        grid.setOnClickListener(this);
        crop_txt = findViewById(R.id.crop_text);


        // Tapping the auto image selects mode 1. It records AUTO in Mode.txt, sends the frame,
        // checks the auto radio button, shows a toast and schedules two resends.
        auto_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode is changed before the file is opened, so it stays at 1 even when the file
                // or the send fails. The next frame from any control carries it.
                mode = 1;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    // FileOutputStream truncates Mode.txt, so the file holds only the latest mode
                    // word. The testdata folder is made by the dialog button. If it is absent,
                    // opening the file throws FileNotFoundException.
                    FileOutputStream fou = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fou);
                    try
                    {
                        osw.write("AUTO");
                        osw.flush();
                        osw.close();
                        // The frame is the bytes 40 and 43 followed by crop, mode and pow. With
                        // the defaults this tap sends 40, 43, 1, 1, 1. write(int) keeps only the
                        // low 8 bits of each value. If any write throws, the radio check, the
                        // toast and the resends below are skipped.
                        mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                        // Reached only after all five bytes were written, so the radio button
                        // shows auto only when the frame went out.
                        auto.setChecked(true);
                        Toast.makeText(getApplicationContext(), "Auto Mode", Toast.LENGTH_SHORT).show();
                        // A Handler made here is bound to the UI thread's looper, so both resends
                        // run on the UI thread. They read crop, mode and pow when they run, not
                        // when they are posted. If another control is tapped within 220 ms, the
                        // later resends carry the newer values.
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },100);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },220);

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG,"Bluetooth not Connected");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same sequence as the auto image, with mode 2, the word SOLAR and the solar radio button
        // checked.
        solar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    FileOutputStream fou = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fou);
                    try
                    {
                        osw.write("SOLAR");
                        osw.flush();
                        osw.close();
                        // With crop and pow at their defaults this sends 40, 43, 1, 2, 1.
                        mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                        solar.setChecked(true);
                        Toast.makeText(getApplicationContext(), "Solar Mode", Toast.LENGTH_SHORT).show();
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },100);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },220);

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG,"Bluetooth not Connected");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Bluetooth not Connected");
                }
            }
        });

        // Same sequence as the auto image, with mode 3, the word GRID and the grid radio button
        // checked.
        grid_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 3;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    FileOutputStream fou = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fou);
                    try
                    {
                        osw.write("GRID");
                        osw.flush();
                        osw.close();
                        // With crop and pow at their defaults this sends 40, 43, 1, 3, 1.
                        mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                        grid.setChecked(true);
                        Toast.makeText(getApplicationContext(), "Grid Mode", Toast.LENGTH_SHORT).show();
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },100);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },220);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG,"Bluetooth not Connected");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Bluetooth not Connected");
                }
            }
        });

        // Replaces the listener set earlier on auto. It does the same as the auto image except
        // that it does not call setChecked, because the radio button itself was the view tapped.
        auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mode=1;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    FileOutputStream fou = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fou);
                    try
                    {
                        // Mode.txt is truncated on open, so after this it holds only AUTO.
                        osw.write("AUTO");
                        osw.flush();
                        osw.close();
                        mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                        Toast.makeText(getApplicationContext(), "Auto Mode", Toast.LENGTH_SHORT).show();
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },100);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },220);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG,"Bluetooth not Connected");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Solar radio button: mode 2 and the word SOLAR, otherwise the same steps as the auto
        // radio button.
        solar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode=2;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    FileOutputStream fou = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fou);
                    try
                    {
                        osw.write("SOLAR");
                        osw.flush();
                        osw.close();
                        mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                        Toast.makeText(getApplicationContext(), "Solar Mode", Toast.LENGTH_SHORT).show();
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },100);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },220);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG,"Bluetooth not Connected");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Grid radio button: mode 3 and the word GRID, otherwise the same steps as the auto radio
        // button.
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mode=3;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdcard.getAbsolutePath()+"/testdata");
                    File file = new File(dir, "Mode.txt");
                    FileOutputStream fou = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fou);
                    try
                    {
                        osw.write("GRID");
                        osw.flush();
                        osw.close();
                        mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                        Toast.makeText(getApplicationContext(), "Grid Mode", Toast.LENGTH_SHORT).show();
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },100);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                                }
                                catch (IOException e)
                                {e.printStackTrace();}
                            }
                        },220);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG,"Bluetooth not Connected");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses which power image is visible from pwr_txt. Any value that matches neither branch
     * falls into the else branch, which shows the same images as the first branch.
     */
    private void processpower()
    {
        if(pwr_txt=="1") {
            p_on.setVisibility(View.VISIBLE);
            p_off.setVisibility(View.GONE);
        }
        else if (pwr_txt=="0"){
            p_off.setVisibility(View.VISIBLE);
            p_on.setVisibility(View.GONE);
        }
        else {
            p_on.setVisibility(View.VISIBLE);
            p_off.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first bonded device whose name matches and keeps it in mmDevice for openBT. If
     * none matches, mmDevice stays null and openBT then throws.
     */
    void findBT()
    {
        if(mBluetoothAdapter==null) return;
        // Only devices already paired in system settings are searched. Nothing here starts
        // discovery.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if(pairedDevices.size() > 0)
        {
            // break stops at the first match, so of two bonded devices with the same name, the one
            // the set yields first wins.
            for(BluetoothDevice device : pairedDevices)
            {
                if(device.getName().equals("HC-05"))
                {
                    mmDevice = device;
                    break;
                }
            }
        }
        // This toast is shown only when a matching device was found.
        if(mmDevice!=null) Toast.makeText(this, "Bluetooth Connected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the serial link to mmDevice and installs its streams. It throws IOException when no
     * device was found or the connection fails, and in both cases the refusing stream stays in
     * place.
     */
    void openBT() throws IOException
    {
        if(mmDevice==null) throw new IOException("No paired HC-05");
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
        // The fixed serial-port UUID picks the service on the remote device. The socket is created
        // unconnected.
        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
        // connect() blocks until the RFCOMM link is up or fails with an IOException. The dialog
        // button calls this on a thread of its own.
        mmSocket.connect();
        // mmOutputStream gets the socket's stream only here. Every send in this class depends on
        // openBT having succeeded first.
        mmOutputStream = mmSocket.getOutputStream();
        mmInputStream = mmSocket.getInputStream();
        // openBT runs on a background thread, and a toast must be shown from the UI thread, so the
        // toast is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "Bluetooth Opened", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * mmSocket is null when openBT never got past its device check or socket creation. Then there
     * is nothing to close.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The link is closed with the activity, so the next start can connect again.
        if(mmSocket!=null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles the two power image ids. Each branch switches which image is visible, records ON or
     * OFF in Power.txt, sets pow and sends the frame with the same two resends as the mode
     * controls.
     */
    @Override
    public void onClick(View v)
    {


        // The two ids are tested with separate ifs. A view has one id, so only one branch runs for
        // a tap.
        if(v.getId()==R.id.off)
        {
            // Visibility changes before any file or Bluetooth step, so the images switch even when
            // the later steps fail.
            p_on.setVisibility(View.GONE);
            p_off.setVisibility(View.VISIBLE);
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                File file = new File(sdcard.getAbsolutePath()+"/testdata");
                File power = new File(file,"Power.txt");
                FileOutputStream fou = new FileOutputStream(power);
                OutputStreamWriter osw = new OutputStreamWriter(fou);
                try
                {
                    osw.write("ON");
                    osw.flush();
                    osw.close();
                    // pow is set only after Power.txt was written. If the file cannot be opened,
                    // pow keeps its old value and no frame is sent. With crop 1 and mode 1, this
                    // branch sends 40, 43, 1, 1, 1.
                    pow=1;
                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                    Toast.makeText(getApplicationContext(), "System is turned ON", Toast.LENGTH_SHORT).show();
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 220);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.e(TAG,"Bluetooth not Connected");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(v.getId()==R.id.on)
        {
            p_on.setVisibility(View.VISIBLE);
            p_off.setVisibility(View.GONE);
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                File file = new File(sdcard.getAbsolutePath()+"/testdata");
                File power = new File(file,"Power.txt");
                FileOutputStream fou = new FileOutputStream(power);
                OutputStreamWriter osw = new OutputStreamWriter(fou);
                try
                {
                    osw.write("OFF");
                    osw.flush();
                    osw.close();
                    // With crop 1 and mode 3, this branch sends 40, 43, 1, 3, 0. The two resends
                    // repeat it unless pow changes within 220 ms.
                    pow=0;
                    mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                    Toast.makeText(getApplicationContext(), "System is turned OFF", Toast.LENGTH_SHORT).show();
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mmOutputStream.write(40);mmOutputStream.write(43);mmOutputStream.write(crop);mmOutputStream.write(mode);mmOutputStream.write(pow);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 220);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Bluetooth not Connected");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value goes out as the third frame byte on the next send. Only its low 8 bits are sent,
     * so 300 reaches the device as 44.
     */
    public void setcrop(int crp)
    {
        this.crop=crp;
    }

    /**
     * Stores the text in msg and overwrites Crop.txt with it. crp_txt is not touched, so
     * getcrptext keeps returning what was read at start.
     */
    public void setcroptext(String crp)
    {
        this.msg=crp;
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            File file = new File(sdcard.getAbsolutePath()+"/testdata");
            File crop = new File(file,"Crop.txt");
            // Throws FileNotFoundException when the testdata folder does not exist yet, and then
            // nothing is saved.
            FileOutputStream fou = new FileOutputStream(crop);
            OutputStreamWriter osw = new OutputStreamWriter(fou);
            try
            {
                osw.write(msg);
                osw.flush();
                osw.close();

            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * temp is static, so the value is shared by every instance.
     */
    public void settemp(int x)
    {
        this.temp=x;
    }

    public void sethum(int y)
    {
        this.hum=y;
    }
    public void setweight(String k)
    {
        this.weight_txt=k;
    }
    /**
     * Returns 1, 2 or 3 after a mode control was used, and 1 before that.
     */
    public int getmode(){ return mode;}
    /**
     * Returns 1 after the ON branch of onClick ran and 0 after the OFF branch. The starting value
     * is 1.
     */
    public int getpower()
    {
        return pow;
    }
    /**
     * Returns the Crop.txt text read when the start button ran, or an empty string before that or
     * when the file was missing.
     */
    public String getcrptext()
    {
        return crp_txt;
    }
    /**
     * Supplies the six pager pages. FragmentPagerAdapter keeps fragments it has already made in
     * the fragment manager, so getItem is called only for a position that has none yet.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The pager asks only for positions 0 to getCount() minus 1, so each of those six gets
            // a fresh page. Any other position would return null.
            Fragment fragment = null;
            if (i == 0)
            {
                fragment = new page1(); // First page when slided
            }
            if (i == 1)
            {
                fragment = new page2(); // Second page when slided
            }
            if (i == 2)
            {
                fragment = new page3(); // Third page when slided
            }
            if (i == 3)
            {
                fragment = new page4(); // Fourth page when slided
            }
            if (i == 4)
            {
                fragment = new page5(); // Fifth page when slided
            }
            if (i == 5)
            {
                fragment = new page6(); // Sixth page when slided
            }
            return fragment;
        }
        @Override
        public int getCount() {
            // Must stay equal to the number of branches in getItem. A larger count would let the
            // pager ask for a position that returns null.
            return 6;                        // Total number of page available
        }
    }


}
