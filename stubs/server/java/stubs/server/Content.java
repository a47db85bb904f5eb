/*
 * Part of the backend stand-in (BackendServer): the files it serves. At start each folder of stubs/server/content
 * becomes a zip served as /content/<folder>.zip (a book, an activity pack), and each plain file is served under
 * /content/<path> (placeholder images, short WAVs, short MP4 clips); uploads and mixes are kept in memory under /uploads/. Also
 * reads multipart bodies and mixes WAV clips.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds one shared path-to-bytes map when constructed: each top-level folder other than images is
 * zipped recursively, with entry paths relative to that folder, and then every file, including
 * those inside the zipped folders, is also stored under its own /content/ path. Afterwards, get
 * and put read and write that same concurrent map. The multipart parser scans the raw body bytes
 * for the boundary taken from the Content-Type header. The mixer parses each clip through Wav,
 * sums the samples into an int buffer, and writes a fresh 44-byte header.
 */
class Content {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Content(File folder) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory() && !"images".equals(child.getName())) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    addTo(out, child, "");
                }
                files.put("/content/" + child.getName() + ".zip", zip.toByteArray());
            }
        }
        load(folder, "/content/");
    }

    private void load(File folder, String path) throws IOException {
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) load(child, path + child.getName() + "/");
            else files.put(path + child.getName(), Files.readAllBytes(child.toPath()));
        }
    }

    private static void addTo(ZipOutputStream out, File folder, String prefix) throws IOException {
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) {
                addTo(out, child, prefix + child.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                out.write(Files.readAllBytes(child.toPath()));
                out.closeEntry();
            }
        }
    }

    byte[] get(String path) {
        return files.get(path);
    }

    void put(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    static String type(String path) {
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    /** The parts of a multipart/form-data body. */
    static List<Part> multipart(String contentType, byte[] body) {
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = value(headers, "name");
            part.filename = value(headers, "filename");
            int end = next - 2;
            part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static String value(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * One 16-bit PCM WAV in the format of the first clip, each clip (16-bit PCM WAV) added in at its offset in
     * milliseconds; samples are summed and clipped.
     */
    static byte[] mix(List<byte[]> clips, List<Long> offsets) {
        Wav first = new Wav(clips.get(0));
        int frameBytes = first.channels * 2;
        int length = 0;
        List<Wav> wavs = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            Wav wav = new Wav(clips.get(i));
            if (wav.channels != first.channels || wav.rate != first.rate || wav.bits != 16) {
                throw new IllegalArgumentException("clips must be 16-bit PCM WAVs of one format");
            }
            wav.start = (int) (offsets.get(i) * first.rate / 1000) * frameBytes;
            length = Math.max(length, wav.start + wav.data.length);
            wavs.add(wav);
        }
        int[] sum = new int[length / 2];
        for (Wav wav : wavs) {
            ByteBuffer samples = ByteBuffer.wrap(wav.data).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i + 1 < wav.data.length; i += 2) sum[(wav.start + i) / 2] += samples.getShort(i);
        }
        ByteBuffer out = ByteBuffer.allocate(44 + sum.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + sum.length * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) first.channels).putInt(first.rate)
                .putInt(first.rate * frameBytes).putShort((short) frameBytes).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(sum.length * 2);
        for (int s : sum) out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s)));
        return out.array();
    }

    /** The format and samples of a PCM WAV file. */
    private static final class Wav {
        int channels;
        int rate;
        int bits;
        byte[] data;
        int start;

        Wav(byte[] file) {
            ByteBuffer in = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
            if (file.length < 12 || !"RIFF".equals(new String(file, 0, 4, StandardCharsets.US_ASCII))) {
                throw new IllegalArgumentException("not a WAV file");
            }
            for (int at = 12; at + 8 <= file.length; ) {
                String id = new String(file, at, 4, StandardCharsets.US_ASCII);
                int size = in.getInt(at + 4);
                if ("fmt ".equals(id)) {
                    channels = in.getShort(at + 10);
                    rate = in.getInt(at + 12);
                    bits = in.getShort(at + 22);
                } else if ("data".equals(id)) {
                    data = java.util.Arrays.copyOfRange(file, at + 8, Math.min(file.length, at + 8 + size));
                }
                at += 8 + size + (size & 1);
            }
            if (data == null || channels == 0) throw new IllegalArgumentException("not a PCM WAV file");
        }
    }
}
