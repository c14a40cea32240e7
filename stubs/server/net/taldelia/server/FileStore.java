package net.taldelia.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in server's files (FileUploader): file/upload (the body is the file, the query its name; a
 * logged-in caller only) keeps the bytes, adds the file to the server's "file" table and answers it:
 * id, url, status 2 (ready), a picture's imgWidth/imgHeight (read from the picture) or an MP4 video's
 * videoMsg {"width","height"} (read from its track header). GET files/{n}/{name} serves the bytes back.
 */
class FileStore {
    private final StandInServer server;
    private final List<byte[]> files = new ArrayList<>();
    private final List<String> types = new ArrayList<>();

    FileStore(StandInServer server) {
        this.server = server;
    }

    /** Whether the request is one of these endpoints. */
    static boolean handles(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        return path.equals("/culturaltourism/api/file/upload") || path.startsWith("/files/");
    }

    synchronized MockResponse dispatch(RecordedRequest request, String me) {
        HttpUrl url = request.getRequestUrl();
        if (url.encodedPath().startsWith("/files/")) {
            int id = Integer.parseInt(url.pathSegments().get(1)) - 1;
            return id < 0 || id >= files.size() ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", types.get(id)).setBody(new Buffer().write(files.get(id)));
        }
        JsonObject result = new JsonObject();
        byte[] bytes = request.getBody().readByteArray();
        if (me == null) {
            result.addProperty("code", 401);
            result.addProperty("msg", "请先登录");
        } else if (bytes.length == 0) {
            result.addProperty("code", 400);
            result.addProperty("msg", "文件为空");
        } else {
            files.add(bytes);
            types.add(request.getHeader("Content-Type"));
            JsonObject file = measure(bytes);
            file.addProperty("url", url.newBuilder("/files/" + files.size() + "/" + url.queryParameter("name")).query(null).build().toString());
            file.addProperty("status", 2);
            List<Object> fields = new ArrayList<>();
            file.entrySet().forEach(field -> fields.addAll(List.of(field.getKey(), field.getValue())));
            file.addProperty("id", server.add("file", fields.toArray()));
            file.addProperty("divcol", "file");
            result.addProperty("code", 200);
            result.addProperty("msg", "成功");
            result.add("data", file);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(result.toString());
    }

    /** A picture's imgWidth and imgHeight, or an MP4's videoMsg; nothing for other files. */
    private static JsonObject measure(byte[] bytes) {
        JsonObject size = new JsonObject();
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                size.addProperty("imgWidth", image.getWidth());
                size.addProperty("imgHeight", image.getHeight());
                return size;
            }
        } catch (IOException ignored) {
            // not a picture
        }
        // An MP4 track header ("tkhd") ends with the width and height, 16.16 fixed point; audio tracks give 0 x 0.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 4; i + 4 <= bytes.length; i++) {
            if (bytes[i] == 't' && bytes[i + 1] == 'k' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd') {
                int end = i - 4 + buffer.getInt(i - 4);
                if (end <= bytes.length && end >= i + 8 && buffer.getInt(end - 8) != 0) {
                    JsonObject video = new JsonObject();
                    video.addProperty("width", buffer.getInt(end - 8) >> 16);
                    video.addProperty("height", buffer.getInt(end - 4) >> 16);
                    size.addProperty("videoMsg", video.toString());
                    return size;
                }
            }
        }
        return size;
    }
}
