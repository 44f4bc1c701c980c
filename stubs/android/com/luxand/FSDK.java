// Stand-in for the Luxand FaceSDK (com.luxand.FSDK, a licensed native library that cannot be had here).
// ActivateLibrary is a licence check and refuses every key. The tracker is plain: a frame that is not blank
// holds one face, which carries the tracker's id; a name set on an id can be read back, and the names are
// what the tracker memory file keeps.
package com.luxand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FSDK {
    public static final int FSDKE_OK = 0;
    public static final int FSDKE_FAILED = -1;
    public static final int FSDKE_NOT_ACTIVATED = -2;
    public static final int FSDKE_INVALID_ARGUMENT = -4;
    public static final int FSDKE_IO_ERROR = -5;
    public static final int FSDK_IMAGE_GRAYSCALE_8BIT = 0;

    public static class HTracker {
        long faceId = 1;
        final Map<Long, String> names = new HashMap<>();
        final Map<String, String> parameters = new HashMap<>();
    }

    public static class HImage {
        byte[] pixels;
        int width;
        int height;
    }

    public static class TFacePosition {
        public int xc;
        public int yc;
        public int w;
    }

    public static int ActivateLibrary(String licenseKey) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int Initialize() {
        return FSDKE_OK;
    }

    public static int CreateTracker(HTracker tracker) {
        tracker.names.clear();
        tracker.parameters.clear();
        return FSDKE_OK;
    }

    public static int FreeTracker(HTracker tracker) {
        tracker.names.clear();
        tracker.parameters.clear();
        return FSDKE_OK;
    }

    public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
        if (!new File(fileName).isFile()) {
            return FSDKE_IO_ERROR;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            tracker.names.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    tracker.names.put(Long.parseLong(line.substring(0, eq)), line.substring(eq + 1));
                }
            }
            return FSDKE_OK;
        } catch (IOException | NumberFormatException e) {
            return FSDKE_IO_ERROR;
        }
    }

    public static int SaveTrackerMemoryToFile(HTracker tracker, String fileName) {
        try (FileWriter writer = new FileWriter(fileName)) {
            for (Map.Entry<Long, String> entry : tracker.names.entrySet()) {
                writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
            }
            return FSDKE_OK;
        } catch (IOException e) {
            return FSDKE_IO_ERROR;
        }
    }

    /** Takes "key=value;" pairs; errpos[0] is the 1-based position of the first malformed pair, or 0. */
    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errpos) {
        errpos[0] = 0;
        int start = 0;
        while (start < parameters.length()) {
            int end = parameters.indexOf(';', start);
            int eq = parameters.indexOf('=', start);
            if (end < 0 || eq < 0 || eq > end) {
                errpos[0] = start + 1;
                return FSDKE_INVALID_ARGUMENT;
            }
            tracker.parameters.put(parameters.substring(start, eq), parameters.substring(eq + 1, end));
            start = end + 1;
        }
        return FSDKE_OK;
    }

    /** Reads an 8-bit grey image of width x height (the Y plane of a camera frame) from the buffer. */
    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, int imageMode) {
        if (imageMode != FSDK_IMAGE_GRAYSCALE_8BIT || buffer.length < scanLine * (height - 1) + width) {
            return FSDKE_INVALID_ARGUMENT;
        }
        image.pixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(buffer, y * scanLine, image.pixels, y * width, width);
        }
        image.width = width;
        image.height = height;
        return FSDKE_OK;
    }

    public static int FreeImage(HImage image) {
        image.pixels = null;
        return FSDKE_OK;
    }

    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        faceCount[0] = 0;
        byte[] pixels = image.pixels;
        if (pixels == null) {
            return FSDKE_INVALID_ARGUMENT;
        }
        for (byte pixel : pixels) {
            if (pixel != pixels[0]) {
                faceCount[0] = 1;
                ids[0] = tracker.faceId;
                break;
            }
        }
        return FSDKE_OK;
    }

    /** The face of a frame sits in its centre, half as wide as the frame's shorter side. */
    public static int GetTrackerFacePosition(HTracker tracker, long cameraIdx, long id, TFacePosition position, HImage image) {
        if (id != tracker.faceId || image.pixels == null) {
            return FSDKE_FAILED;
        }
        position.xc = image.width / 2;
        position.yc = image.height / 2;
        position.w = Math.min(image.width, image.height) / 2;
        return FSDKE_OK;
    }

    public static int SetName(HTracker tracker, long cameraIdx, long id, String name) {
        tracker.names.put(id, name);
        return FSDKE_OK;
    }

    /** names[0] gets the id's name, "" when it has none. */
    public static int GetAllNames(HTracker tracker, long id, String[] names, long maxSizeInBytes) {
        String name = tracker.names.get(id);
        names[0] = name == null ? "" : name;
        return FSDKE_OK;
    }
}
