/*
 * Runs MyService through Robolectric's ServiceController with an accelerometer registered, feeds
 * it acceleration events, and checks when an alarm player is created and at what volume. The alarm
 * is played from another thread, so a MediaPlayer create listener puts each player's shadow and
 * the creating thread into a queue, and alarmaSonada waits on both. Setup order matters: media
 * info and sensor must exist before create() registers the service. Sleeps of 250 ms get past the
 * 200 ms quiet window the tests expect after start and after each alarm.
 */
package co.com.wellaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	/**
	 * Blocking, so the test thread can wait for a player created on the alarm thread.
	 */
	private final BlockingQueue<Object[]> creados = new LinkedBlockingQueue<>();
	private ServiceController<MyService> controlador;
	private MyService servicio;
	private Sensor acelerometro;
	private ShadowSensorManager sensores;

	@Before
	public void arrancarComoLoHaceElSistema() {
		// Registers the raw resource URI so the shadow player accepts it as a data source instead
		// of rejecting an unknown one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://co.com.wellaLio/" + R.raw.raw),
				new ShadowMediaPlayer.MediaInfo());
		// The listener runs on whichever thread creates the player, so it records that thread for
		// alarmaSonada to join.
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> creados.add(new Object[] {sombra, Thread.currentThread()}));
		acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		controlador = Robolectric.buildService(MyService.class);
		// The sensor manager is taken from the unstarted service so the accelerometer is present
		// before create() asks for it.
		sensores = shadowOf((SensorManager) controlador.get().getSystemService(Context.SENSOR_SERVICE));
		sensores.addSensor(acelerometro);
		servicio = controlador.create().startCommand(0, 1).get();
	}

	private void mover(float gravedades) {
		// Movement goes on the x axis only, in m/s²: 1.5 g gives about 14.71, whose square is 2.25
		// g², over the 2 g² bar, while 1.4 g gives 1.96 g², under it.
		float valor = gravedades * SensorManager.GRAVITY_EARTH;
		sensores.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acelerometro).setValues(new float[] {valor, 0f, 0f}).build());
	}

	/** The player the alarm thread created, once that thread is done; null when none was created. */
	private ShadowMediaPlayer alarmaSonada() throws InterruptedException {
		// Waits up to 500 ms; null means no player was created in that time.
		Object[] creado = creados.poll(500, TimeUnit.MILLISECONDS);
		if (creado == null) {
			return null;
		}
		((Thread) creado[1]).join(5000);
		return (ShadowMediaPlayer) creado[0];
	}

	@Test
	public void unMovimientoFuerteSuenaAlVolumenGuardado() throws Exception {
		assertTrue(sensores.hasListener(servicio, acelerometro));

		Thread.sleep(250);
		mover(1.5f);
		ShadowMediaPlayer alarma = alarmaSonada();
		assertEquals(R.raw.raw, alarma.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, alarma.getState());
		// With no saved volume the player plays at full volume, 1.0.
		assertEquals(1.0f, alarma.getLeftVolume(), 0.001f);
		// Completion must release the player, moving it to END.
		alarma.invokeCompletionListener();
		assertEquals("released once played", ShadowMediaPlayer.State.END, alarma.getState());

		// "30" becomes a volume of 0.3 on both channels; commit writes synchronously, before the
		// next movement.
		servicio.getSharedPreferences("volumen", 0).edit().putString("valor", "30").commit();
		Thread.sleep(250);
		mover(1.5f);
		alarma = alarmaSonada();
		assertEquals(0.3f, alarma.getLeftVolume(), 0.001f);
		assertEquals(0.3f, alarma.getRightVolume(), 0.001f);
	}

	@Test
	public void unMovimientoDebilOSeguidoNoSuena() throws Exception {
		mover(1.5f);
		assertNull("within 200 ms of the start", alarmaSonada());

		Thread.sleep(250);
		mover(1.4f);
		assertNull("under 2 g squared", alarmaSonada());

		// The weak reading did not open a quiet window, so the first strong one sounds, while the
		// second, right after it, is suppressed.
		mover(1.5f);
		mover(1.5f);
		assertNotNull(alarmaSonada());
		assertNull("within 200 ms of the last", alarmaSonada());
	}

	@Test
	public void alDestruirseDejaDeEscuchar() {
		controlador.destroy();
		assertFalse(sensores.hasListener(servicio));
	}

	@Test
	public void playSuenaLaAlarmaCargadaAlVolumenDeLaMusica() {
		// The pool is a private field, read through reflection.
		ShadowSoundPool sonidos = shadowOf((SoundPool) ReflectionHelpers.getField(servicio, "soundPool"));
		AudioManager audio = (AudioManager) servicio.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// The expected volume is the music stream's share of its maximum: with a maximum of 15
		// this would be 0.4.
		float fraccion = 6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		servicio.play();
		// Before the pool reports the sound loaded, play() plays nothing.
		assertFalse(sonidos.wasResourcePlayed(R.raw.alarm));

		sonidos.notifyResourceLoaded(R.raw.alarm, true);
		servicio.play();
		ShadowSoundPool.Playback reproduccion = sonidos.getResourcePlaybacks(R.raw.alarm).get(0);
		assertEquals(fraccion, reproduccion.leftVolume, 0.001f);
		// loop 0 means the sound plays once without repeating.
		assertEquals(0, reproduccion.loop);
	}

	@Test
	public void vibrarVibraDosSegundos() {
		servicio.vibrar();
		Vibrator vibrador = (Vibrator) servicio.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrador).isVibrating());
		assertEquals(2000, shadowOf(vibrador).getMilliseconds());
	}
}
