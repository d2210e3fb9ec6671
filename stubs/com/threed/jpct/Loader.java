// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// Reads a 3DS file's chunks: one object per named object chunk, with its vertices (times the scale), and the
// texture file names of its materials. Faces and mapping are skipped, as nothing is drawn.
package com.threed.jpct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Loader {
    private static final int MAIN = 0x4D4D, EDITOR = 0x3D3D, OBJECT = 0x4000, MESH = 0x4100, VERTICES = 0x4110,
            MATERIAL = 0xAFFF, TEXTURE_MAP = 0xA200, MAP_FILE_NAME = 0xA300;

    public static Object3D[] load3DS(InputStream in, float scale) throws IOException {
        List<Object3D> objects = new ArrayList<>();
        read(readAll(in), objects, null, scale);
        return objects.toArray(new Object3D[0]);
    }

    public static String[] readTextureNames3DS(InputStream in) throws IOException {
        List<String> names = new ArrayList<>();
        read(readAll(in), null, names, 1f);
        return names.toArray(new String[0]);
    }

    private static ByteBuffer readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void read(ByteBuffer b, List<Object3D> objects, List<String> names, float scale) {
        Object3D current = null;
        while (b.remaining() >= 6) {
            int start = b.position();
            int id = b.getShort() & 0xFFFF;
            int length = b.getInt();
            if (length < 6) {
                break;
            }
            int end = Math.min(b.limit(), start + length);
            if (id == OBJECT) {
                current = new Object3D(readString(b));
                if (objects != null) {
                    objects.add(current);
                }
                continue;
            } else if (id == VERTICES && current != null) {
                for (int i = b.getShort() & 0xFFFF; i > 0; i--) {
                    current.addVertex(b.getFloat() * scale, b.getFloat() * scale, b.getFloat() * scale);
                }
            } else if (id == MAP_FILE_NAME && names != null) {
                names.add(readString(b));
            } else if (id == MAIN || id == EDITOR || id == MESH || id == MATERIAL || id == TEXTURE_MAP) {
                continue;
            }
            b.position(end);
        }
    }

    private static String readString(ByteBuffer b) {
        StringBuilder s = new StringBuilder();
        for (byte c; b.hasRemaining() && (c = b.get()) != 0; ) {
            s.append((char) c);
        }
        return s.toString();
    }
}
