/*
 * Stand-in (stubs/server): unprotected DASH audio (M1 media.example, M2 media.content-host.example:
 * /media/content/<productId>/<track Location>/stream.mpd and the segments it names) for the catalogue's
 * audio products, and the reading-plan speech (SP1 /api/messages/<ll-CC>/completed and its clips, SP2/SP3
 * /api/nowreading/<ll-CC>/<reference>). Every audio file is a short tone generated here (WAV, 16-bit mono
 * PCM); lengths and pitch come from data/speech.json. The MPDs carry no ContentProtection, so the app
 * asks for no licence.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class MediaApi implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/media/content/", call -> {
            String[] parts = call.rest().split("/");
            JSONObject product = parts.length == 3 && parts[0].matches("\\d+") ? server.catalogue.product(Long.parseLong(parts[0])) : null;
            JSONObject speech = server.catalogue.json("speech.json");
            int segments = speech.getInt("trackSegments"), millis = speech.getInt("segmentMillis");
            if (product == null || !"audio".equals(product.optString("productForm"))) {
                call.reply(404, "text/plain", "no such audio");
            } else if (parts[2].equals("stream.mpd")) {
                call.reply(200, "application/dash+xml", mpd(segments, millis));
            } else if (parts[2].matches("segment_\\d+\\.wav") && Integer.parseInt(parts[2].replaceAll("\\D", "")) <= segments) {
                call.reply(200, "audio/wav", tone(speech.getInt("toneHz"), millis));
            } else {
                call.reply(404, "text/plain", "no such segment");
            }
        });
        server.route("/api/messages/", call -> {
            JSONObject speech = server.catalogue.json("speech.json");
            if (call.rest().endsWith("/completed")) {
                JSONArray urls = new JSONArray();
                JSONArray names = speech.getJSONArray("completed");
                for (int i = 0; i < names.length(); i++) {
                    urls.put("https://" + call.host + "/api/clips/" + call.rest().replace("/completed", "") + "/" + names.getString(i) + ".wav");
                }
                call.json(new JSONObject().put("urls", urls));
            } else {
                call.reply(404, "text/plain", "no such list");
            }
        });
        server.route("/api/clips/", call -> {
            JSONObject speech = server.catalogue.json("speech.json");
            call.reply(200, "audio/wav", tone(speech.getInt("toneHz"), speech.getInt("clipMillis")));
        });
        server.route("/api/nowreading/", call -> {
            JSONObject speech = server.catalogue.json("speech.json");
            call.reply(200, "audio/wav", tone(speech.getInt("toneHz"), speech.getInt("clipMillis")));
        });
    }

    /** A static MPD of one audio representation whose [segments] segments of [millis] ms each are segment_<n>.wav. */
    static String mpd(int segments, int millis) {
        String duration = String.format(Locale.US, "PT%.3fS", segments * millis / 1000.0);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                + " minBufferTime=\"PT2S\" mediaPresentationDuration=\"" + duration + "\">\n"
                + " <Period id=\"0\" start=\"PT0S\" duration=\"" + duration + "\">\n"
                + "  <AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/wav\" lang=\"en\">\n"
                + "   <Representation id=\"tone\" bandwidth=\"128000\" audioSamplingRate=\"8000\">\n"
                + "    <SegmentTemplate timescale=\"1000\" duration=\"" + millis + "\" startNumber=\"1\" media=\"segment_$Number$.wav\"/>\n"
                + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
    }

    /** A WAV file (8 kHz, 16-bit mono PCM) of a [hz] sine tone lasting [millis] ms. */
    static byte[] tone(int hz, int millis) {
        int rate = 8000, samples = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes());
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) le(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i));
    }
}
