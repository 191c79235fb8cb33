// Stand-in for the CurrencyConvertor web service that MainActivity asks, which can't be reached here.
// It listens on port 8080 for the requests that the JVM's proxy settings send to this machine.
// Run alone: java stubs/net/webservicex/CurrencyConvertor.java
package net.webservicex;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;

public class CurrencyConvertor {

    // How much of each currency one euro buys
    static final Map<String, Double> POR_EURO = Map.of(
            "EUR", 1.0, "USD", 1.08, "GBP", 0.85, "JPY", 160.0, "CHF", 0.95);

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/CurrencyConvertor.asmx/ConversionRate", exchange -> {
            String consulta = exchange.getRequestURI().getQuery();
            Double de = POR_EURO.get(consulta.replaceAll(".*FromCurrency=(\\w*).*", "$1"));
            Double a = POR_EURO.get(consulta.replaceAll(".*ToCurrency=(\\w*).*", "$1"));
            boolean conocidas = de != null && a != null;
            byte[] cuerpo = (conocidas ? "<double>" + a / de + "</double>" : "Divisa desconocida").getBytes();
            exchange.sendResponseHeaders(conocidas ? 200 : 400, cuerpo.length);
            exchange.getResponseBody().write(cuerpo);
            exchange.close();
        });
        server.start();
    }
}
