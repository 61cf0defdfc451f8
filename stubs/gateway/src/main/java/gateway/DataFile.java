/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

/**
 * A region's stream data file in the layout the app's StreamCacheV2.parseFile and
 * ExportStreamV10.read take (big-endian): a header, then one record a stream until the end, packed
 * as a 7z archive whose one entry is &lt;regionId&gt;.dat. The archive is DEFLATE-compressed, so it
 * opens without XZ for Java.
 */
public class DataFile {

    /** One record, field for field as ExportStreamV10 reads it. */
    static class Record {
        long id;
        byte type;
        int tabId;
        long flags;
        byte cont;
        int ctry;
        int rlsDate;
        long genres;
        long tvOpts;
        long tbPrice;
        int hot;
        int score;
        int likes;
        int views;
        int subtitles;
        int cid;
        int pltid;
        byte pltype;
        long xsid0;
        String name = "";
        String nameI18n = "";
        String keywords = "";
        String img = "";

        /** The record after its size int. */
        private byte[] body() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(id);
            out.writeByte(type);
            out.writeInt(tabId);
            out.writeLong(flags);
            out.writeByte(cont);
            out.writeInt(ctry);
            out.writeInt(rlsDate);
            out.writeLong(genres);
            out.writeLong(tvOpts);
            out.writeLong(tbPrice);
            out.writeInt(hot);
            out.writeInt(score);
            out.writeInt(likes);
            out.writeInt(views);
            out.writeInt(subtitles);
            out.writeInt(cid);
            out.writeInt(pltid);
            out.writeByte(pltype);
            out.writeLong(xsid0);
            out.writeUTF(name);
            out.writeUTF(nameI18n);
            out.writeUTF(keywords);
            out.writeUTF(img);
            out.flush();
            return bytes.toByteArray();
        }
    }

    /**
     * The .dat bytes. headLength counts the header after its own int, so the records start at
     * headLength + 4 as StreamFileFormat.__getSkipHeadLength says. Records of one tab must already
     * be together.
     */
    static byte[] dat(int regionId, int regionType, int versionId, long versionCode, String versionName,
                      List<Record> records) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(head);
        out.writeShort(2);              // fileType: a stream file (VersionType.STREAM_FILE)
        out.writeShort(1);              // headVersion
        out.writeInt(regionId);
        out.writeInt(regionType);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(versionId);
        out.writeLong(versionCode);
        out.writeUTF(versionName);
        out.writeShort(10);             // data major version: ExportStreamV10 records
        out.writeShort(0);
        out.flush();

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(file);
        data.writeInt(head.size());
        head.writeTo(data);
        for (Record record : records) {
            byte[] body = record.body();
            data.writeInt(body.length);
            data.write(body);
        }
        data.flush();
        return file.toByteArray();
    }

    /** A 7z archive (DEFLATE) holding one file. */
    static byte[] sevenZ(String entryName, byte[] content) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            out.setContentCompression(SevenZMethod.DEFLATE);
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(entryName);
            entry.setLastModifiedDate(System.currentTimeMillis());
            out.putArchiveEntry(entry);
            out.write(content);
            out.closeArchiveEntry();
            out.finish();
            return Arrays.copyOf(channel.array(), (int) channel.size());
        }
    }
}
