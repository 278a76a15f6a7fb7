package co.com.wellaLio;

import android.content.Context;

/**
 * Static. onToggleClicked sets it to the activity before starting MyService.
 */
public final class Main {
	// Contexto de la actividad principal, asignado al iniciar el servicio
	static Context contexto;
}
