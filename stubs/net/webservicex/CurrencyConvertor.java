// Stand-in for the CurrencyConvertor web service that MainActivity asks, which can't be reached here.
// It listens on port 8080 for the requests that the JVM's proxy settings send to this machine.
// Run alone: java stubs/net/webservicex/CurrencyConvertor.java
package net.webservicex;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;

public class CurrencyConvertor {

    // Cuánto de cada divisa compra un euro
    static final Map<String, Double> POR_EURO = Map.of(
            "EUR", 1.0, "USD", 1.08, "GBP", 0.85, "JPY", 160.0, "CHF", 0.95);

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/CurrencyConvertor.asmx/ConversionRate", exchange -> {
            String consulta = exchange.getRequestURI().getQuery();
            Double de = POR_EURO.get(consulta.replaceAll(".*FromCurrency=(\\w*).*", "$1"));
            Double a = POR_EURO.get(consulta.replaceAll(".*ToCurrency=(\\w*).*", "$1"));
            byte[] cuerpo = (de == null || a == null ? "Divisa desconocida" : "<double>" + a / de + "</double>").getBytes();
            exchange.sendResponseHeaders(de == null || a == null ? 400 : 200, cuerpo.length);
            exchange.getResponseBody().write(cuerpo);
            exchange.close();
        });
        server.start();
    }
}
