/*
 * A started service that watches the accelerometer and plays an alarm sound when the device is
 * moved sharply. onStart registers this service as the sensor listener and prepares a SoundPool.
 * onSensorChanged turns each reading into acceleration relative to gravity and, at most once per
 * 200 ms, starts a thread that calls sonido. sonido plays a clip through a MediaPlayer at the
 * volume saved in the shared preferences file "volumen". onDestroy unregisters the listener and
 * releases the SoundPool, both of which onStart sets up.
 */
package co.com.wellaLio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

public class MyService extends Service implements SensorEventListener{
	
    String tag = "TestService";
    boolean loaded = false;    
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Time in milliseconds of the last alarm trigger; onStart seeds it, so readings in the first
     * 200 ms after starting cannot trigger.
     */
    private long lastUpdate;
           
    private SoundPool soundPool;
    private int soundID;
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "Service created...");
         
         
    }
    
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);                 
        Log.i(tag, "Service started...");
        
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.
	            getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.
    	registerListener(this, mSensor,
    	SensorManager.SENSOR_DELAY_GAME);
		
		//iniciamos el sonido
		inicializarSonido();
		lastUpdate=System.currentTimeMillis(); 
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);  
        soundPool.release();
     
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    
    /**
     * Detects movement of the device and sounds the alarm
     */
 			@Override 
 			public void onSensorChanged(SensorEvent event) { 
 				
 				// Squared magnitude divided by g squared, so a device at rest reads about 1 and no
 				// square root is needed. For example, x=0, y=0, z=14 gives 196 / 96.2 ≈ 2.04,
 				// which passes the threshold of 2 (about 1.41 g).
 				float x = event.values[0]; float y = event.values[1]; float z = event.values[2]; float accelerationSquared = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
 				long actualTime = System.currentTimeMillis(); 
 				if (accelerationSquared >= 2)
 				{ 
  					// Readings closer than 200 ms to the last trigger are dropped, so one shake
  					// does not start many overlapping sounds.
  					if (actualTime - lastUpdate < 200) { return; } 
  					lastUpdate = actualTime; 
  					
  					//suena alarma
  					Thread t = new Thread() { 
  					    public void run() {
  					      setPriority(Thread.MAX_PRIORITY);
  					      sonido();
  					    } };
  					    t.start(); 				
 				} 
			}

 
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
    
	
	
	public void vibrar(){
   	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
   	
   	// Vibrate for 2 seconds
   	v.vibrate(2000);
    }
    
   
    public void inicializarSonido() {
    	// SoundPool con 10 streams; el de un arranque anterior se libera
    	if (soundPool != null) {
    		soundPool.release();
    	}
    	soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	
    	soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
    		@Override
    		public void onLoadComplete(SoundPool soundPool, 
    				int sampleId, int status) {
    			// Set once the sample has loaded; play checks it and does nothing before then.
    			loaded = true;
    		} });
    		
    		soundID = soundPool.load(this, R.raw.alarm, 1); }
    		
    		
    		public void play() {
    			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
    			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
    			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
    			// Ratio of current to maximum music volume, between 0 and 1.
    			float volume = actualVolume / maxVolume;
    			if (loaded) {
    				//El 0 en el quinto parametro hace que suene una vez.
    				soundPool.play(soundID, volume, volume, 1, 0, 1f);
    				Log.e("Test", "Played sound");
    				} 
    			}    		
    		
    
    public void sonido(){ 
    	 	
    	SharedPreferences settings = getSharedPreferences("volumen", Context.MODE_PRIVATE);
		String valor = settings.getString("valor", "100");
		// The stored string is a percentage, for example "50" gives a volume of 0.5; the default
		// "100" gives full volume.
		int valorVolumen = Integer.parseInt(valor);
		
		
		final MediaPlayer mp = MediaPlayer.create(this, R.raw.raw);
        mp.setLooping(false);   
        // Libera el reproductor cuando la alarma termina de sonar
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	public void onCompletion(MediaPlayer reproductor) {
        		// Each alarm creates a new player, so releasing it here keeps players from piling
        		// up.
        		reproductor.release();
        	}
        });
       
       //seleccionar volumen segun la configuracion
        
		float volume = valorVolumen / 100f;
		
		mp.setVolume(volume, volume);
		
       mp.start();  
	
   }  
    
    
    
    
}
