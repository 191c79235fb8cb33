/*
 * Robolectric tests that drive MainActivity as a user would: they click keypad buttons by label,
 * choose menu items and read the displayed text. A local HTTP service started once for the class
 * answers rate requests from a fixed euro table, so expected ratios such as 1 EUR = 1.08 USD come
 * from it. Some tests change divisa2 and check that MainActivity shows the new currency.
 */
package org.example.convertidordedivisas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.webservicex.CurrencyConvertor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void arrancarServicio() throws Exception {
        // Binds port 8080 once for the whole class, because a second bind would fail while the
        // server keeps running.
        CurrencyConvertor.main(null);
    }

    // Pulsa cada tecla por su rótulo, como el usuario
    private static void pulsar(MainActivity main, String... teclas) {
        // Only direct children of the content view are searched, so buttons inside nested layouts
        // would not be clicked.
        ViewGroup teclado = (ViewGroup) shadowOf(main).getContentView();
        for (String tecla : teclas) {
            for (int i = 0; i < teclado.getChildCount(); i++) {
                View vista = teclado.getChildAt(i);
                // getText returns a CharSequence, hence contentEquals; a label that matches
                // several buttons clicks them all.
                if (vista instanceof Button && tecla.contentEquals(((Button) vista).getText())) {
                    vista.performClick();
                }
            }
        }
    }

    private static String texto(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String abierta(MainActivity main) {
        // Each call takes the next queued started intent, so successive calls return activities in
        // launch order.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void elTecladoFormaLaCantidad() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test expects the second point to be ignored, giving 1.50.
        pulsar(main, "1", ".", "5", ".", "0");
        assertEquals("1.50", texto(main, R.id.pantalla_calculadora));
        pulsar(main, "C");
        assertEquals("0", texto(main, R.id.pantalla_calculadora));
    }

    @Test
    public void convertirMultiplicaPorElRatio() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pulsar(main, "2", "5", "Convertir");
        // The expected text uses the same double product and string concatenation, so its digits
        // match 25 × 1.08 exactly.
        assertEquals(25 * 1.08 + " USD", texto(main, R.id.textView_resultado));
    }

    @Test
    public void lasDivisasElegidasSeMuestranConSuRatio() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controlador.get();
        assertTrue(texto(main, R.id.textView_info_convertir).endsWith("(1 EUR = 1.08 USD)"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        main.findViewById(R.id.boton_preferencias_divisa).performClick();
        // The first call returns the intent from the settings menu item and the second the one
        // from the button, so both must open Preferencias.
        assertEquals(Preferencias.class.getName(), abierta(main));
        assertEquals(Preferencias.class.getName(), abierta(main));

        Preferencias preferencias = Robolectric.buildActivity(Preferencias.class).setup().get();
        ((ListPreference) preferencias.findPreference("divisa2")).setValue("GBP");
        // The test expects MainActivity to read divisa2 again on resume; GBP gives 0.85 per euro
        // in the server table.
        controlador.pause().resume();
        assertTrue(texto(main, R.id.textView_info_convertir).endsWith("(1 EUR = 0.85 GBP)"));
    }

    @Test
    public void acercaDeMuestraSuTexto() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.acercaDe));
        assertEquals(AcercaDe.class.getName(), abierta(main));
        AcercaDe acercaDe = Robolectric.buildActivity(AcercaDe.class).setup().get();
        assertTrue(((TextView) shadowOf(acercaDe).getContentView()).getText().toString().startsWith("Convertidor de divisas"));
    }

    @Test
    public void unaDivisaRechazadaDaErrorDeConexion() {
        // Written before the activity is built, so its first rate request asks for XXX, which the
        // server answers with status 400.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("divisa2", "XXX").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Error de conexión", ShadowToast.getTextOfLatestToast());
        pulsar(main, "2", "Convertir");
        assertEquals("Error", texto(main, R.id.textView_resultado));
    }
}
