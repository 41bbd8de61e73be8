/*
 * Stand-in for the app's content server (not the real server): the media the content names under
 * /media/. Files put into the Store (uploads) are served as they are; otherwise the server makes a
 * plain placeholder: an image of one colour taken from its name (.png, .jpg), a one-page PDF or a
 * text file naming the document (.pdf, .txt), a few seconds of silent MP3 as a radio stream (.mp3).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class Media implements HttpHandler {

    private final StandInServer server;

    Media(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/media/".length());
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            byte[] body = server.store().media(name);
            if (body == null) body = make(name, ext);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(ext));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    static String contentType(String ext) {
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "mp3": return "audio/mpeg";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    static byte[] make(String name, String ext) throws IOException {
        switch (ext) {
            case "png": case "jpg": case "jpeg": return image(name, ext.equals("png") ? "png" : "jpg");
            case "pdf": return pdf("Dokument: " + name.replaceAll("[^A-Za-z0-9._-]", ""));
            case "txt": return ("Dokument: " + name + "\n").getBytes(StandardCharsets.UTF_8);
            case "mp3": return silence(5);
            default: return null;
        }
    }

    static byte[] image(String name, String format) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /**
     * A one-page PDF showing the text (ASCII), with its cross-reference table.
     */
    static byte[] pdf(String text) {
        String content = "BT /F1 20 Tf 60 760 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) whose all-zero side info decodes to
     * silence; 417 bytes each, about 38 a second.
     */
    static byte[] silence(int seconds) {
        int frames = seconds * 38;
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = (byte) 0xC0;
        }
        return mp3;
    }
}
