/*
 * Stand-in for the app's web asset host www.appsite.example (reached on 127.0.0.1 through the
 * test hosts file): it serves the weather icons that WeatherDay names,
 * /alicoid/img/weather/200px/<symbol>.png, as small PNGs made here, one solid disc whose colour
 * is computed from the symbol name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class WebAssetsServer {
    static final String ICONS = "/alicoid/img/weather/200px/";

    private WebAssetsServer() {
    }

    public static void install() {
        StandInServers.register(ICONS, WebAssetsServer::serveIcon);
    }

    static void serveIcon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ICONS.length());
        if (!name.endsWith(".png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = icon(name.substring(0, name.length() - 4));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    static byte[] icon(String symbol) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((symbol.hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        g.fillOval(4, 4, 40, 40);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
