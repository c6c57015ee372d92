/*
 * Measures microphone loudness on a background thread and reports it in decibels to a
 * VolumeListener. startMonitoring chooses the input path and then builds the AudioRecord and
 * starts run on a new thread. With a bonded headset it switches to Bluetooth SCO at 8 kHz;
 * otherwise it records at 44.1 kHz. run keeps reading blocks of 16-bit samples, takes the peak
 * magnitude, converts it to dB with a floor of -120 and calls the listener. The recorder and its
 * buffer are shared between threads under lock. keepRunning, read under this object's monitor,
 * tells the loop when to end. stopMonitoring waits for the thread to end before it releases the
 * recorder, then undoes the SCO setup.
 */
package jp.co.quavirel.cameraaccess;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Set;

/**
 * マイク入力の音量レベルを監視するクラス。
 *
 */
public final class AudioLevelMonitor implements Handler.Callback, Runnable
{

	
	/**
	 * コンストラクタ。
	 * Contextを保持し、messageを受け取るHandlerを作成する。
	 * @param c Contextオブジェクト
	 */
	public AudioLevelMonitor(Context c)
	{
		context = c;
		// Handler(Callback) binds to the Looper of the thread that constructs this object, so
		// messages sent to handler are handled there by handleMessage.
		handler = new Handler(this);
	}
	
	// ブルートゥース接続のヘッドセットを認識し、そしての状態を返すメソッド。
	private static boolean hasBluetoothHeadset() 
	{
	  // The result becomes true at the first bonded device that advertises the capture service or
	  // has the wearable-headset or hands-free class. A missing or disabled adapter, or a
	  // RuntimeException from getDefaultAdapter, leaves it false.
	  boolean result = false; // function result, assume no headset
	  BluetoothAdapter mBluetoothAdapter = null; // local Bluetooth adapter

	  // Get the local Bluetooth adapter
	  try {mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();}
	  catch (RuntimeException e) {}

	  // If the adapter is valid, Bluetooth is on.
	  if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) 
	  {
	    Set<BluetoothDevice> mPairedDevices =
	                      mBluetoothAdapter.getBondedDevices();
	    for (BluetoothDevice mPairedDevice : mPairedDevices) 
	    {

	      // Check for the capture service or a headset device class.
	      BluetoothClass mPairedDeviceClass = mPairedDevice.getBluetoothClass();
	      // A device that reports no class cannot be matched and is skipped.
	      if (mPairedDeviceClass == null) continue;
	      int deviceClass = mPairedDeviceClass.getDeviceClass();
	      mPairedDeviceClass.hasService(BluetoothClass.Service.CAPTURE);
	      mPairedDeviceClass.hasService(BluetoothClass.Service.TELEPHONY);
	      if (    mPairedDeviceClass.hasService(BluetoothClass.Service.CAPTURE)
	           || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
	           || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
	      {
	        // Yes, found a headset.
	        result = true;
	        break;
	      }
	    }
	  }

	  return result;
	}

	// マイク録音のセットアップするメソッド。
	private void startRecording()
	{
		// The recorder is built under lock so run never sees a recorder without its buffer.
		// bufferSize comes from getMinBufferSize for the current sampleRate, so the rate must be
		// chosen before this call.
		synchronized(lock)
		{
			bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			buffer = new short[bufferSize];
			audioRecord.startRecording();
		}
	}
	

	// マイク録音を stop するメソッド。
	private void stopRecording()
	{
		// When no recorder exists this does nothing, and keepRunning is not cleared in that case.
		if (audioRecord != null)
		{
			synchronized(this)
			{
				keepRunning = false;
			}
			
			if(thread != null)
			{
				// Polls every 1 ms until run has left its loop, because the recorder must not be
				// stopped and released while run may still be reading from it.
				while(thread.isAlive())
				{
						try
						{
							Thread.sleep(1L);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}
			}
			thread = null;
			// The recorder and buffer are released and nulled under lock, so a reader that takes
			// the lock afterwards finds audioRecord null and waits instead of using it.
			synchronized(lock)
			{
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				buffer = null;
			}
		}
	}
	
	
	// 1秒待ってから、空のバッファをAudioTrackで再生する。
	private static void warmUpAudioTrack()
	{
		// Blocks the calling thread for about one second, then plays a static track of zeros once
		// and releases it. Both startMonitoring and stopMonitoring call it after changing the SCO
		// state, so each of them blocks for that long.
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Play empty audio
        final int samplePerSec = 44100;
        final int minBufferSize = AudioTrack.getMinBufferSize(samplePerSec, AudioFormat.CHANNEL_OUT_FRONT_CENTER, AudioFormat.ENCODING_PCM_16BIT);
        
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, samplePerSec, AudioFormat.CHANNEL_OUT_FRONT_CENTER, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STATIC);
		short[] audioBuffer = new short[(int)(minBufferSize)];
		track.write(audioBuffer, 0, audioBuffer.length);
		track.play();
		track.stop();
		track.release();
	}
	
	
	
	/**
	 * マイク入力の音量レベルをチェックするためのスレッドを開始する。
	 * THREAD_PRIORITY_URGENT_AUDIOで開始。
	 * Bluetoothヘッドセットがあれば、マイクの入力ソースをBluetooth経由に設定。
	 */
	public final void startMonitoring()
	{
		// This is the default rate; it becomes 8000 only when a headset is found and
		// startBluetoothSco does not throw.
		sampleRate = 44100;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // The receiver stays registered until stopMonitoring unregisters it.
        context.registerReceiver(scoReceiver, new IntentFilter(scoStateAction));
        bluetoothScoRequested = false;
        scoOn = false;
		
        audioManager.isBluetoothScoOn();
        if (audioManager != null && hasBluetoothHeadset())
        {
        	bluetoothScoRequested = true;
            scoOn = true;
    		// SCO mic recording uses 8kHz
            sampleRate = 8000;

            audioManager.setBluetoothScoOn(true);
            // If the SCO request is refused with a SecurityException, the flags and the rate go
            // back to their non-Bluetooth values, but warmUpAudioTrack still runs.
            try
            {
              audioManager.startBluetoothSco();
            }
            catch (SecurityException se) 
            {
                audioManager.setBluetoothScoOn(false);
                scoOn = false;
                sampleRate = 44100;
                bluetoothScoRequested = false;
            }
            warmUpAudioTrack();
        }
        // startRecording reads sampleRate, so it must follow the routing decision. keepRunning is
        // set before the thread starts; otherwise run would exit at once after an earlier stop.
        startRecording();
		keepRunning = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 音量レベルを測る callback を登録する。
	 * @param callback 登録する音量レベルのcallback
	 */
	public final void setCallback(VolumeListener callback){
		// run calls the listener without a null check, so it must be set before startMonitoring.
		this.callback = callback;
	}
	
	/**
	 * 音量レベルを測るのを停止。
	 * マイクから入力を止める。
	 * 音量チェックのスレッドを終了する。
	 * 録音を終了し、オブジェクトを開放する。
	 * AudioManagerインスタンスを開放する
	 */
	public final void stopMonitoring(){
		// A preceding startMonitoring is required, because audioManager is dereferenced here and
		// then cleared.
		stopRecording();
		thread = null;
        audioManager.getMode();
        // SCO routing is undone only if startMonitoring actually turned it on, and the one-second
        // warm-up then runs again.
        if(scoOn) 
        {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            warmUpAudioTrack();
        }
        // The receiver may already be unregistered.
        try{context.unregisterReceiver(scoReceiver);}catch(Exception e){}
        audioManager = null;
        
	}
	
	static String scoStateAction;
	static
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			scoStateAction = "android.media.ACTION_SCO_AUDIO_STATE_UPDATED";
		}
		else
		{
			scoStateAction = "android.media.SCO_AUDIO_STATE_CHANGED";
		}
		scoStateAction = "android.media.SCO_AUDIO_STATE_CHANGED";
	}
	
	
	/**
	 * what が 3 のmessageを受け取ると、スレッドが動いていれば録音をrestartする。
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		// Restarts only while run's loop is active. The old thread is waited out and the recorder
		// released, a new recorder is built at the current sampleRate, and a fresh thread starts.
		// Any other what returns false, so the Handler's own handleMessage can process it.
		if(msg.what == 3) // restart the recorder
		{
			if(threadRunning)
			{
				stopRecording();
				startRecording();
				keepRunning = true;
				thread = new Thread(this);
				thread.start();
			}
			return true;
		}
		return false;
	}
	
	/**
     * AudioRecorderインスタンスから取得した音量レベル(0-32767)からをｄｂに変換し、
     * -120以下値で-120以下にならないようにし、callbackで登録された音量レベルに通知する。
	 * Thread経由で実行される。
	 */
    public final void run()
    {
    	long max;
    	float db;
    	
    	// The thread runs at urgent-audio priority. threadRunning marks the loop as live for
    	// handleMessage.
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    	threadRunning = true;
    	while(true)
    	{
    		synchronized(this)
    		{
    			// keepRunning is read under this object's monitor, matching the write in
    			// stopRecording.
    			if(!keepRunning) break;
    		}
    		
    		max = 0;
    		db = 0;

			synchronized(lock)
    		{
	    		// Between stopRecording and startRecording the recorder is null. The loop then
	    		// waits 10 ms and checks keepRunning again without calling the listener.
	    		if(audioRecord == null)
	    		{
	    	        try
	    	        {
	    	            Thread.sleep(10L);
	    	        } catch(InterruptedException interruptedexception)
	    	        {
	    	        	interruptedexception.printStackTrace();
	    	        }

					continue;
	    		}

	    		// read returns the number of shorts it stored, or a negative error code. That
	    		// count is then scanned in windows of a tenth of a second of samples, keeping the
	    		// largest absolute value.
	    		final int bufferSizeByte = audioRecord.read(buffer, 0, bufferSize);
				// 0.1秒分のsampleごとに最大値を取る
				int n = audioRecord.getSampleRate() / 10;
	    		// If getSampleRate returns a negative rate, the window length falls back to the
	    		// field's rate.
	    		if(n < 0){ n = sampleRate / 10; }
	    		// A window that would not fit in what was read is cut to count - 1. For a zero or
	    		// negative count, n ends up non-positive, so the loop is skipped, max stays 0 and
	    		// -120 dB is reported.
	    		if(n >= bufferSizeByte){ n = bufferSizeByte - 1; }
				for(int i = 0; n > 0 && i < bufferSizeByte - n; i+=n)
				{
					long max2 = 0;
					for(int j=0;j<n && i+j < bufferSizeByte; j++)
					{
						max2 = Math.max(max2, Math.abs(buffer[i+j]));
					}
					max = Math.max(max, max2);
				}
    		}
    		if(max > 0)
    		{
    			// The peak is taken as dB relative to full scale: 32767 gives 0 dB, and 327 gives
    			// 20 * log10(0.00998), about -40 dB. A peak of 0 has no logarithm, so it maps to
    			// -120.
    			db = (float)(20D * Math.log10(max / 32767.0F));
    		} 
    		else
    		{
    			db = -120F;
    		}
    		if(db < -120F)
    		{
    			db = -120F;
    		}
    		// The listener is called on this worker thread, once per block read, not on the thread
    		// that created the monitor.
    		callback.onVolumeChanged(db);
    	}
    	// This is reached only after keepRunning has turned false.
    	threadRunning = false;
    }
    
    /**
     * Loop flag for run. stopRecording clears it under this object's monitor, while
     * startMonitoring and handleMessage set it again before starting a thread.
     */
    private boolean keepRunning = true;
    private int pollIntervalMs = 50;
    private Thread thread;
    private VolumeListener callback;
    private Object lock = new Object();	// audioRecordとbufferを複数のthreadから守るためのlock
    AudioManager audioManager;
    boolean scoConnected = false;
    boolean bluetoothScoRequested = false;
    private BroadcastReceiver scoReceiver = new ScoStateReceiver(this);
    // RECORDER
    AudioRecord audioRecord = null;
    /**
     * The field is static, so every instance shares one rate; startMonitoring resets it on each
     * start.
     */
    private static int sampleRate = 44100;	// Bluetoothの時のみ 8000
    short [] buffer = null;
    int bufferSize = 0;
    Context context;
    Handler handler;
    /**
     * True while run's loop is active; handleMessage restarts recording only in that case.
     */
    boolean threadRunning = false;
    /**
     * True once startMonitoring has turned on SCO routing; stopMonitoring turns SCO off only when
     * it is set.
     */
    boolean scoOn = false;
}
