/*
 * A currency converter screen. Digit and point buttons build an amount on a calculator display.
 * The convert button multiplies that amount by an exchange rate fetched over HTTP for the two
 * currency codes kept in the default shared preferences. The rate is fetched again on every resume
 * and every conversion, and a SAX handler pulls it from the XML reply. Two flags, nueva_conversion
 * and punto_introducido, carry the entry state between the button handlers. A failed fetch leaves
 * the rate as NaN, which makes a conversion stop early.
 */
package org.example.convertidordedivisas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MainActivity extends AppCompatActivity {

    private TextView textView_pantallaCalculadora;
    private TextView textView_resultado;
    private String resultado;
    private TextView textView_info_convertir;

    /**
     * True while the next digit or point should start a new amount; it is set again after each
     * conversion.
     */
    private boolean nueva_conversion = true;
    /**
     * Whether the current amount already has a decimal point; C and convert clear it, so each
     * amount takes at most one point.
     */
    private boolean punto_introducido = false;

    SharedPreferences pref;

    private String Divisa1;
    private String Divisa2;
    /**
     * Units of divisa2 per one divisa1 from the latest fetch; it is NaN after a failed fetch.
     */
    double ratio_conversion;

    private Button boton_preferencias_divisa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Allows the conversion service to be queried on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        // The keys "divisa1" and "divisa2" are read here with the defaults EUR and USD wherever
        // they are used.
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        textView_pantallaCalculadora = findViewById(R.id.pantalla_calculadora);
        textView_resultado = findViewById(R.id.textView_resultado);
        textView_info_convertir = findViewById(R.id.textView_info_convertir);

        boton_preferencias_divisa = findViewById(R.id.boton_preferencias_divisa);
        boton_preferencias_divisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarPreferencias(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean resultado = true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            lanzarPreferencias(null);
        } else if (id == R.id.acercaDe) {
            lanzarAcercaDe(null);
        } else {
            resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }

    public void sePulsa(View v){
        // A leading "0" or a finished conversion is replaced instead of extended, so "0" followed
        // by the tag "5" gives "5", not "05".
        if ("0".equals(textView_pantallaCalculadora.getText().toString()) || nueva_conversion){
            textView_pantallaCalculadora.setText("");
        }
        nueva_conversion = false;
        // The pressed button's tag holds the text that is appended.
        textView_pantallaCalculadora.setText(textView_pantallaCalculadora.getText() + (String)v.getTag());
    }

    public void sePulsaPunto(View v){
        if (punto_introducido == false){
            // After a conversion, the point starts a new amount as "0." instead of appending to
            // the old one.
            if (textView_pantallaCalculadora.getText() != "0" && !nueva_conversion){
                textView_pantallaCalculadora.setText(textView_pantallaCalculadora.getText() + (String)v.getTag());
            }else{
                textView_pantallaCalculadora.setText("0.");
            }
            punto_introducido = true;
        }
        // Cleared so that digits typed after the point append to it.
        nueva_conversion = false;
    }

    public void sePulsaC(View v){
        // nueva_conversion is left as it is; the "0" shown makes sePulsa replace it on the next
        // digit.
        textView_pantallaCalculadora.setText("0");
        punto_introducido = false;
    }

    public void sePulsaConvertir (View v) {
        // The rate is fetched again on each press, so a changed currency pair takes effect at
        // once.
        calcularRatio();
        // calcularRatio has already shown "Error", so the display keeps its amount.
        if (Double.isNaN(ratio_conversion)) {
            return;
        }
        // Example: a display of "12.5" with a rate of 2.0 shows "25.0" followed by the divisa2
        // code.
        resultado = String.valueOf(Float.parseFloat(textView_pantallaCalculadora.getText().toString()) * ratio_conversion);
        textView_resultado.setText(resultado + " " + pref.getString("divisa2", "USD"));
        punto_introducido = false;
        nueva_conversion = true;

    }

    // Accion web services
    Double resultadosSW(String Divisa1, String Divisa2) throws Exception {
        // Both currency codes are URL-encoded as UTF-8 before they go into the query.
        URL url = new URL(
                "http://www.webservicex.net/CurrencyConvertor.asmx/ConversionRate?FromCurrency="
                        + URLEncoder.encode(Divisa1, "UTF-8")
                        + "&ToCurrency="
                        + URLEncoder.encode(Divisa2, "UTF-8"));
        SAXParserFactory fabrica = SAXParserFactory.newInstance();
        SAXParser parser = fabrica.newSAXParser();
        XMLReader lector = parser.getXMLReader();
        ManejadorXML manejadorXML = new ManejadorXML();
        lector.setContentHandler(manejadorXML);

        // The stream is closed even when parsing throws, and the exception then reaches the catch
        // in calcularRatio.
        try (InputStream entrada = url.openStream()) {
            lector.parse(new InputSource(entrada));
        }
        // If no element ended, this is null, and unboxing it in calcularRatio throws, which is
        // also caught there.
        return manejadorXML.getValorRatio();
    }

    /**
     * Keeps the parsed text of the most recently ended element, so a reply holding a single
     * element yields its rate.
     */
    public class ManejadorXML extends DefaultHandler {
        private Double valorRatio;
        private StringBuilder cadena = new StringBuilder();

        public Double getValorRatio() {
            return valorRatio;
        }

        @Override
        public void startElement(String uri, String nombreLocal,
                                 String nombreCualif, Attributes atributos)
                throws SAXException {
            // The buffer is reset at each element start; characters may arrive in several chunks
            // per element, so it appends.
            cadena.setLength(0);

        }

        @Override
        public void characters(char[] ch, int comienzo, int lon) {
            cadena.append(ch, comienzo, lon);
        }

        @Override
        public void endElement(String uri, String nombreLocal, String nombreCualif) throws SAXException {
            // Non-numeric text throws here and ends the parse with a failure.
            valorRatio = Double.parseDouble(cadena.toString());

        }

    }

    public void setTextInfoConvertir(){
        // Uses the same defaults as calcularRatio, so with EUR, USD and a rate of 1.1 it shows "(1
        // EUR = 1.1 USD)"; after a failure it shows NaN.
        textView_info_convertir.setText(
                "Divisa 1 seleccionada: " + pref.getString("divisa1", "EUR")
                +"\nDivisa 2 seleccionada: " + pref.getString("divisa2", "USD")
                +"\nConvertir de " + pref.getString("divisa1", "EUR")
                +" a " + pref.getString("divisa2", "USD")
                +" (1 " + pref.getString("divisa1", "EUR")
                        +" = "+ratio_conversion+" "+ pref.getString("divisa2", "USD")+")"
        );
    }

    public void lanzarPreferencias(View view	) {
        Intent i = new Intent(this, Preferencias.class);
        startActivity(i);
    }

    public void lanzarAcercaDe(View view	) {
        Intent i = new Intent(this, AcercaDe.class);
        startActivity(i);
    }

    /**
     * Any failure, whether network, parsing or a null rate, sets the rate to NaN, shows "Error"
     * and raises a toast.
     */
    public void calcularRatio(){
        try {
            Divisa1 = pref.getString("divisa1", "EUR");
            Divisa2 = pref.getString("divisa2", "USD");
            ratio_conversion = resultadosSW(Divisa1, Divisa2);
        }catch (Exception e){
            ratio_conversion = Double.NaN;
            textView_resultado.setText("Error");
            Toast.makeText(this,"Error de conexión", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rate is fetched before the info text is built, so the text shows the rate just
        // fetched, also on return from the preferences screen.
        calcularRatio();
        setTextInfoConvertir();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
