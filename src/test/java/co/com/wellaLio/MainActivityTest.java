/*
 * Drives MainActivity through Robolectric and checks the alarm state the screen shows, the toggle
 * that starts, binds or stops MyService, the re-check on resume, vibration on sensor readings, and
 * the volume dialog that writes to SharedPreferences. The activity learns whether the service runs
 * from the ActivityManager's running-service list, so tests set that list either directly through
 * reportarServicio or through the SistemaQueArranca shadow. verAlarma is the shared check for on
 * and off.
 */
package co.com.wellaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The platform reports a service running once it was started; Robolectric only records the start. */
	@Implements(ActivityManager.class)
	public static class SistemaQueArranca extends ShadowActivityManager {
		/**
		 * peekNextStartedService leaves the recorded start in place, so a test can still take it
		 * with getNextStartedService afterwards; until a start is recorded, the list stays
		 * whatever was set before.
		 */
		@Implementation
		protected List<RunningServiceInfo> getRunningServices(int maxNum) {
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
				setServices(servicioCorriendo());
			}
			return super.getRunningServices(maxNum);
		}
	}

	/**
	 * A single entry whose component uses package co.com.wellaLio and MyService's class name, the
	 * same component the toggle test expects to be started.
	 */
	static List<RunningServiceInfo> servicioCorriendo() {
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName("co.com.wellaLio", MyService.class.getName());
		return Collections.singletonList(info);
	}

	/**
	 * true sets that single entry and false an empty list, so a test controls what the activity
	 * finds without starting anything.
	 */
	static void reportarServicio(boolean corriendo) {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(corriendo ? servicioCorriendo() : Collections.emptyList());
	}

	/**
	 * Checks every visible part of the alarm state together: message text and color, toggle
	 * checked flag, toggle label, and the resource behind the toggle's left compound drawable,
	 * index 0 of getCompoundDrawables.
	 */
	private static void verAlarma(MainActivity actividad, boolean encendida) {
		TextView mensaje = actividad.findViewById(R.id.txtMensajee);
		assertEquals(encendida ? "Alarm is On" : "Alarm is Off", mensaje.getText().toString());
		assertEquals(encendida ? Color.GREEN : Color.WHITE, mensaje.getCurrentTextColor());
		ToggleButton boton = actividad.findViewById(R.id.togglebutton);
		assertEquals(encendida, boton.isChecked());
		assertEquals(encendida ? "Off Sensor Alarm" : "On Sensor Alarm", boton.getText().toString());
		assertEquals(encendida ? R.drawable.bell_green : R.drawable.bell,
				shadowOf(boton.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void abrirMuestraLaAlarmaApagadaElAboutElBannerYRetieneLaCpuHastaCerrar() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity actividad = controlador.get();

		verAlarma(actividad, false);
		assertEquals("Movement Sensor Alarm\nDeveloped by Example Apps\nVersion: 1.0",
				((TextView) actividad.findViewById(R.id.txtAbout)).getText().toString());
		LinearLayout propaganda = actividad.findViewById(R.id.lypropaganda);
		assertSame(actividad.adView, propaganda.getChildAt(0));
		assertTrue(propaganda.getChildAt(0) instanceof AdView);
		// The latest wake lock is the one setup() acquired; its flags have no public getter, so
		// they are read through reflection from the field mFlags.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(wakeLock, "mFlags"));
		// Destroying the activity must release the lock, which the final assertion checks on the
		// same object.
		controlador.destroy();
		assertFalse(wakeLock.isHeld());
	}

	@Test
	@Config(shadows = SistemaQueArranca.class)
	public void tocarConLaAlarmaApagadaArrancaYEnlazaElServicio() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		verAlarma(actividad, false);

		actividad.findViewById(R.id.togglebutton).performClick();

		Application app = RuntimeEnvironment.getApplication();
		ComponentName servicio = new ComponentName("co.com.wellaLio", "co.com.wellaLio.MyService");
		assertEquals(servicio, shadowOf(app).getNextStartedService().getComponent());
		// The click must both start and bind the service, leaving exactly one connection.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertSame(actividad, Main.contexto);
		verAlarma(actividad, true);
	}

	@Test
	public void tocarConLaAlarmaEncendidaLaDetieneAunqueNoSeHayaEnlazado() {
		// Reported before the activity is built, so it already shows the alarm as on when it first
		// appears.
		reportarServicio(true);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		verAlarma(actividad, true);
		Application app = RuntimeEnvironment.getApplication();
		// Unbinding now throws IllegalArgumentException, as for a connection never bound; the
		// click must still stop the service despite it.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);

		actividad.findViewById(R.id.togglebutton).performClick();

		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Stopping must not also record a start.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void alVolverSigueAlServicio() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		// The running state changes only while paused, so each verAlarma shows that resume reads
		// it again rather than keeping the earlier state.
		controlador.pause();
		reportarServicio(true);
		controlador.resume();
		verAlarma(controlador.get(), true);

		controlador.pause();
		reportarServicio(false);
		controlador.resume();
		verAlarma(controlador.get(), false);
	}

	@Test
	public void unaLecturaDistintaDeCeroVibra() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		Vibrator vibrador = (Vibrator) actividad.getSystemService(Context.VIBRATOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

		// Only the first reading matters here: 0 leaves the vibrator idle, while 3 makes it
		// vibrate for 2000 ms.
		actividad.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0f}).build());
		assertFalse(shadowOf(vibrador).isVibrating());

		actividad.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {3f}).build());
		assertTrue(shadowOf(vibrador).isVibrating());
		assertEquals(2000, shadowOf(vibrador).getMilliseconds());
	}

	@Test
	public void elDialogoGuardaElVolumenConAceptarYNadaConCancelar() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		actividad.findViewById(R.id.button).performClick();

		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		// The dialog cannot be cancelled with back or an outside touch, so only its two buttons
		// close it.
		assertFalse(shadowOf(dialogo).isCancelable());
		assertEquals("Config Movement Alarm", shadowOf(dialogo).getTitle().toString());
		// The title icon is looked up by the framework's own id, left_icon, in the android
		// package.
		ImageView icono = dialogo.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("left_icon", "id", "android"));
		assertEquals(R.drawable.config, shadowOf(icono.getDrawable()).getCreatedFromResId());
		Spinner volumenes = dialogo.findViewById(R.id.spVendedores);
		assertEquals(10, volumenes.getCount());
		// With nothing saved yet, the spinner starts on "100".
		assertEquals("100", volumenes.getSelectedItem());

		// Position 2 holds "30", as the reopened dialog confirms below.
		volumenes.setSelection(2);
		dialogo.findViewById(R.id.btnAceptar).performClick();
		assertFalse(dialogo.isShowing());
		// Mode 0 is MODE_PRIVATE; the chosen value is kept as a string under the key "valor".
		SharedPreferences volumen = actividad.getSharedPreferences("volumen", 0);
		assertEquals("30", volumen.getString("valor", null));

		actividad.findViewById(R.id.button).performClick();
		// The same Dialog object is shown again, and its spinner still shows the saved "30".
		assertTrue(dialogo.isShowing());
		assertEquals("30", volumenes.getSelectedItem());
		volumenes.setSelection(6);
		// Cancel discards the choice at position 6, so the stored value stays "30".
		dialogo.findViewById(R.id.btnCancelara).performClick();
		assertFalse(dialogo.isShowing());
		assertEquals("30", volumen.getString("valor", null));
	}
}
