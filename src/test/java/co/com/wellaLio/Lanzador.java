/*
 * Builds MainActivity with real native drawing, walks its view tree depth first to print visible
 * text, then renders the whole window into an ARGB bitmap and saves it as a lossless PNG.
 */
package co.com.wellaLio;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity as the system would, prints the texts on the screen and
 * writes target/pantalla.png. It asserts nothing, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

	@Test
	public void lanzar() throws Exception {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		View pantalla = actividad.getWindow().getDecorView();
		imprimirTextos(pantalla);
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero, so this depends on setup() having left the window measured and laid out.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new android.graphics.Canvas(imagen));
		// The path is relative to the working directory, so the stream fails with
		// FileNotFoundException when no target directory exists there.
		try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Screen written to target/pantalla.png");
	}

	/**
	 * Text views are leaves here, so buttons and toggles print their labels too; isShown is false
	 * if the view or any ancestor is hidden, and then nothing under it prints.
	 */
	private static void imprimirTextos(View vista) {
		if (vista instanceof TextView && vista.isShown()) {
			System.out.println(((TextView) vista).getText());
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimirTextos(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
