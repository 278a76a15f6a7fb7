package co.com.wellaLio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements SensorEventListener {

	ToggleButton boton;
	boolean elServicioSeEstaEjecutando;
	AdView adView;
	Dialog dialogoConfig;
	ImageView iv;
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Sets up the banner, the about text and the toggle from the actual service state, then takes
	 * the wake lock.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		
		//Agregamos el Banner de AdMob
		addView();
		//Cargamos el about del sistema
		About();
		//Cargamos el boton dinamicamente
		boton = findViewById(R.id.togglebutton);
		//Consultamos si el servicio se esta ejecutando
		elServicioSeEstaEjecutando=isMyServiceRunning();
				
		if(elServicioSeEstaEjecutando){
			boton.setText("Off Sensor Alarm");
			boton.setChecked(true);
		}else{
			boton.setText("On Sensor Alarm");
			boton.setChecked(false);
		}
		
		//creamos el icono dinamico en el boton
	    cambiarIcono(boton,elServicioSeEstaEjecutando);
	    
	    //Mantenemos la CPU activa.
	    acquirewakeLock();
	   

	}
	
	
	//Cuando volve a la actividad
	@Override
   protected void onResume() {
        super.onResume();
        //Consultamos si el servicio se esta ejecutando
 			elServicioSeEstaEjecutando=isMyServiceRunning();
 				
 		if(elServicioSeEstaEjecutando){
 			boton.setText("Off Sensor Alarm");
 			boton.setChecked(true);
 		}else{
 			boton.setText("On Sensor Alarm");
 			boton.setChecked(false);
 		}
 		
 		
 		//creamos el icono dinamico en el boton
	    cambiarIcono(boton,elServicioSeEstaEjecutando);
       
    }
 
	@Override
	protected void onPause() {
		super.onPause();

	}

	// Suelta lo que tomo esta instancia, para que no se acumule al rotar o relanzar
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakeLock.release();
		try {
			unbindService(mServerConn);
		} catch (IllegalArgumentException e) {
			// El servicio no estaba enlazado desde esta actividad
		}
		if (Main.contexto == this) {
			Main.contexto = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Many sensors return 3 values, one for each axis.
        float valor = event.values[0];
         
        // Vibrates for any non-zero first value.
        if(valor != 0){
        	vibrar();        	
    	}
		
	}
	
	
	
	//Agrega el banner de AdMob
	public void addView(){  
		   // Crear la anuncio, con su identificador de bloque de anuncios
		   adView = new AdView(this); 
		   adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		   adView.setAdSize(AdSize.BANNER); 

		   // Agregar la vista del anuncio a la interfaz de relleno, así que el anuncio
		   // aparece en la pantalla
		   LinearLayout layout = findViewById(R.id.lypropaganda);
		   layout.addView(adView);
		   
		// Iniciar la carga del anuncio en la actividad.
		   AdRequest adRequest = new AdRequest.Builder().build(); 
		   adView.loadAd(adRequest);
		}
	
	
	//vibra dispositivo
	public void vibrar(){
    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	
    	// Vibrate for 2 seconds
    	v.vibrate(2000);
     }
		
	//Consulta si el servicio esta corriendo
	 private boolean isMyServiceRunning() {
		    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		    // Integer.MAX_VALUE keeps the service list uncapped, so MyService is found however
		    // many services run. The match is on the class name only.
		    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (MyService.class.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}
	
	 //inicia o detiene el servicio
	   public void onToggleClicked(View view){
    	   boton = findViewById(R.id.togglebutton);   	   
    	   
    	 // ToggleButton flips its checked state before this handler runs. So a checked state with
    	 // no service running means start, and anything else, including checked while already
    	 // running, means stop.
    	 if(boton.isChecked()&&!isMyServiceRunning()){    	     	
        
    		 Main.contexto = MainActivity.this;
    	    	
    		 Intent i=new Intent();
             i.setClassName("co.com.wellaLio", "co.com.wellaLio.MyService");
             // Binding with BIND_AUTO_CREATE and also starting keeps the service alive until it is
             // both unbound and stopped. The stop branch does both.
             bindService(i, mServerConn, Context.BIND_AUTO_CREATE);
             startService(i);
             
             // The toggle text and icon follow the state the system reports at this moment, not
             // the click.
             elServicioSeEstaEjecutando=isMyServiceRunning();
			 
			 if(elServicioSeEstaEjecutando){
					boton.setText("Off Sensor Alarm");
					boton.setChecked(true);
				}else{
					boton.setText("On Sensor Alarm");
					boton.setChecked(false);
				}
				
             //creamos el icono dinamico en el boton
			    cambiarIcono(boton,elServicioSeEstaEjecutando);
    	  }else{    		  
    		 
    		  Intent i=new Intent();
    		  i.setClassName("co.com.wellaLio", "co.com.wellaLio.MyService");
    		  stopService(i);
    		  try {
    			  // Unbinding is attempted even when this activity instance never bound, for
    			  // example after it was recreated. The catch absorbs that case.
    			  unbindService(mServerConn);
    		  } catch (IllegalArgumentException e) {
    			  // El servicio no estaba enlazado desde esta actividad
    		  }
    		  
    		  elServicioSeEstaEjecutando=isMyServiceRunning();
			 
			 if(elServicioSeEstaEjecutando){
					boton.setText("Off Sensor Alarm");
					boton.setChecked(true);
				}else{
					boton.setText("On Sensor Alarm");
					boton.setChecked(false);
				}
				
             //creamos el icono dinamico en el boton
			    cambiarIcono(boton,elServicioSeEstaEjecutando);  		 
    	  }
      }
    
	   
	 /**
	  * Connection used to bind to MyService; its callbacks do nothing.
	  */
	 protected ServiceConnection mServerConn = new ServiceConnection() {         
			      
			     @Override
			     public void onServiceConnected(ComponentName name, IBinder service) {
			        
			     }
			     
			     @Override
			     public void onServiceDisconnected(ComponentName name) {
			        
			     }
			 };
			 
			 
			 public void onClick(View v) {	 	
				  
				 mostrarDialogoConfig();			      
			}
			 
			 
			 public void mostrarDialogoConfig(){
				
						// The dialog is built once and reused. requestWindowFeature has to come
						// before setContentView.
						if (dialogoConfig == null) {
							dialogoConfig = new Dialog(MainActivity.this);
							dialogoConfig.requestWindowFeature(Window.FEATURE_LEFT_ICON);
							dialogoConfig.setContentView(R.layout.dialog_config);
							dialogoConfig.setTitle("Config Movement Alarm");
						}
						
						
					
						
						// The listeners and adapter are reset on every show, so the spinner always
						// reflects the saved preference.
						Button aceptar = dialogoConfig
								.findViewById(R.id.btnAceptar);
						aceptar.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View v) {
								// Obtener el Spinner
								
								
								Spinner spiner = dialogoConfig.findViewById(R.id.spVendedores);
								
								//Preferencias compartidas
								 SharedPreferences settings = getSharedPreferences("volumen", Context.MODE_PRIVATE);
								   
								 SharedPreferences.Editor editor = settings.edit();
								 
								// Guardar la opcion seleccionada
								 editor.putString("valor", spiner.getSelectedItem().toString());
								 editor.commit();
									
                                
								 dialogoConfig.cancel();
								 
								      
							}
						});

						Button cancelar = dialogoConfig
								.findViewById(R.id.btnCancelara);
						cancelar.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View v) {
								dialogoConfig.cancel();

							}
						});

						
						Spinner spiner = dialogoConfig
								.findViewById(R.id.spVendedores);
						
						//Mostrar configuracion de volumen predeterminado
						SharedPreferences settings = getSharedPreferences("volumen", Context.MODE_PRIVATE);
						// The stored value is the text of the chosen spinner item, parsed as an
						// integer. Every entry in R.array.minutes must therefore be an integer
						// string. The default "100" gives pos 10 and selects index 9.
						String valor = settings.getString("valor", "100");
						int valorVolumen = Integer.parseInt(valor);
						int pos = valorVolumen/10;
						
						// Crear adaptador para el spinner
						ArrayAdapter<String> adaptadorVolumenes = 
								new ArrayAdapter<String>(
										this,
										android.R.layout.simple_spinner_dropdown_item,  
										getResources().getStringArray(R.array.minutes));
						
							spiner.setAdapter(adaptadorVolumenes);						
							// The selection index is value/10 - 1, so entries are expected in
							// steps of ten starting at 10. For example, "30" selects index 2.
							spiner.setSelection(pos -1);

				// Not cancelable, so the dialog only closes through Aceptar or Cancelar.
				dialogoConfig.setCancelable(false);
				dialogoConfig.show();
				// The left icon is set after show, once the window feature requested above is in
				// place.
				dialogoConfig.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.config);// Carga el icono
			}
			 
			 
			 
			 public void About() {

					String aboutMsj = "Movement Sensor Alarm\n";
					aboutMsj += "Developed by Example Apps\n";

					// This is kept if the package lookup throws.
					String version = "1.0"; // Valor por defecto
					try {
						version = getPackageManager().getPackageInfo(
								this.getPackageName(), 0).versionName;
					} catch (Exception e) {
					} // Por lo que no permitiran algun error

					aboutMsj += "Version: " + version;

					TextView about = findViewById(R.id.txtAbout);

					about.setText(aboutMsj);
				}
			 
			 
			 
			 
			 
			 /**
			  * A partial wake lock keeps the CPU running while the screen is off, so the service
			  * keeps receiving sensor events. It is acquired on every onCreate and released in onDestroy.
			  */
			 public void acquirewakeLock(){
				 
				// get a wake lock to stop the cpu going to sleep 
				 	PowerManager powerManager = (PowerManager)
					getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag"); wakeLock.acquire();
				 
			 }
			 
			 
			 //Cambia icono al boton
			 public void cambiarIcono(Button boton,boolean estaCorriendo){
				
		 		// Running shows a green bell and green "Alarm is On". Stopped shows the plain bell
		 		// and white "Alarm is Off".
		 		if(estaCorriendo){
		 			//Set image to a specific values
		 		    Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.bell_green ); 		   
		 		    boton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		 			((TextView) findViewById(R.id.txtMensajee)).setText("Alarm is On");
		 			((TextView) findViewById(R.id.txtMensajee)).setTextColor(Color.GREEN);
		 		}else{
		 			//Set image to a specific values
		 		    Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.bell );		    
		 		   boton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		 			((TextView) findViewById(R.id.txtMensajee)).setText("Alarm is Off");
		 			((TextView) findViewById(R.id.txtMensajee)).setTextColor(Color.WHITE);
		 		}
		 
	 }
	
	
}
