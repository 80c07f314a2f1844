/*
 * Swaps two resource type ids of the app's package (0x7f) in a compiled resources apk and in the R
 * classes aapt wrote beside it. Debian's aapt v1 insists that attr is the first type (0x7f01), while
 * the app's R.java gives that type id to anim: build/android-res.sh pins the anims at 0x7f02, and this
 * swaps 0x7f01 and 0x7f02 everywhere afterwards (type chunks, type names, references in the resource
 * table and in every compiled XML file, and the R classes' constants).
 *
 * Usage: java build/SwapTypes.java <resources.ap_> <generated R sources dir>
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class SwapTypes {
    static final int A = 0x7f01, B = 0x7f02;

    static int swap(int id) {
        int hi = id >>> 16;
        if (hi == A) return (B << 16) | (id & 0xffff);
        if (hi == B) return (A << 16) | (id & 0xffff);
        return id;
    }

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        Path out = Path.of(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                byte[] data;
                try (InputStream in = zip.getInputStream(entry)) { data = in.readAllBytes(); }
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) table(buf);
                else if (entry.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) xml(buf);
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                zos.putNextEntry(copy);
                zos.write(data);
                zos.closeEntry();
            }
        }
        Files.move(out, apk, StandardCopyOption.REPLACE_EXISTING);

        Pattern hex = Pattern.compile("0x7f0([12])([0-9a-fA-F]{4})");
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Path.of(args[1]))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path source : sources) {
            Matcher m = hex.matcher(Files.readString(source));
            Files.writeString(source, m.replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "2" : "1") + r.group(2)));
        }
    }

    /** A Res_value at [at]: its data is a resource id for the reference and attribute types. */
    static void value(ByteBuffer b, int at) {
        int type = b.get(at + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(at + 4, swap(b.getInt(at + 4)));
    }

    static void table(ByteBuffer b) {
        int headerSize = b.getShort(2) & 0xffff, size = b.getInt(4);
        for (int at = headerSize; at < size; at += b.getInt(at + 4)) {
            if (b.getShort(at) == 0x0200) pkg(b, at);
        }
    }

    static void pkg(ByteBuffer b, int start) {
        int headerSize = b.getShort(start + 2) & 0xffff, size = b.getInt(start + 4);
        boolean app = b.getInt(start + 8) == 0x7f;
        if (!app) return;
        // Type names: the pool's entry N names type N + 1, so swap the first two string offsets.
        int pool = start + b.getInt(start + 8 + 4 + 256);
        int offsets = pool + (b.getShort(pool + 2) & 0xffff);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4));
        b.putInt(offsets + 4, first);
        for (int at = start + headerSize; at < start + size; at += b.getInt(at + 4)) {
            int type = b.getShort(at) & 0xffff;
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(at + 8) & 0xff;
                if (id == 1 || id == 2) b.put(at + 8, (byte) (3 - id));
            }
            if (type == 0x0201) entries(b, at);
        }
    }

    static void entries(ByteBuffer b, int chunk) {
        int headerSize = b.getShort(chunk + 2) & 0xffff;
        int count = b.getInt(chunk + 12), entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(chunk + headerSize + 4 * i);
            if (offset == -1) continue;
            int e = entriesStart + offset;
            int entrySize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            if ((flags & 0x0001) == 0) {
                value(b, e + entrySize);
                continue;
            }
            b.putInt(e + 8, swap(b.getInt(e + 8)));
            int maps = b.getInt(e + 12);
            for (int m = 0, at = e + entrySize; m < maps; m++, at += 12) {
                b.putInt(at, swap(b.getInt(at)));
                value(b, at + 4);
            }
        }
    }

    static void xml(ByteBuffer b) {
        int size = b.getInt(4);
        for (int at = b.getShort(2) & 0xffff; at < size; at += b.getInt(at + 4)) {
            int type = b.getShort(at) & 0xffff, headerSize = b.getShort(at + 2) & 0xffff, chunkSize = b.getInt(at + 4);
            if (type == 0x0180) {
                for (int i = at + headerSize; i < at + chunkSize; i += 4) b.putInt(i, swap(b.getInt(i)));
            } else if (type == 0x0102) {
                int ext = at + headerSize;
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) value(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                value(b, at + headerSize + 4);
            }
        }
    }
}
