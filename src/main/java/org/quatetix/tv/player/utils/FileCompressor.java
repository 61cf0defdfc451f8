/*
 * Detects archive formats and packs a single file into a 7z or zip archive named after it in a
 * target directory, or unpacks a 7z archive into a directory. Detection reports failure by
 * returning null. The pack and unpack methods rethrow any failure as IllegalArgumentException
 * after printing it. The target name comes from suffix, which swaps the file's extension for the
 * archive's.
 */
package org.quatetix.tv.player.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

public class FileCompressor {

    public static boolean isZip(File file) {
        return "zip".equalsIgnoreCase(detectType(file));
    }

    public static boolean is7z(File file) {
        return "7z".equalsIgnoreCase(detectType(file));
    }

    /**
     * Returns the archive type name reported by Commons Compress, or null if the file can't be
     * opened or no format is recognised. The BufferedInputStream is needed because detect requires
     * a stream that supports mark and reset.
     */
    public static String detectType(File file) {
        BufferedInputStream bufferedInputStream = null;
        String type = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            type = ArchiveStreamFactory.detect(bufferedInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(bufferedInputStream);
        }
        return type;
    }

    /**
     * Replaces everything from the last dot onward, or appends when there is no dot: "movie.mp4"
     * gives "movie.7z", "a.b.txt" gives "a.b.7z", "readme" gives "readme.7z" and ".hidden" gives
     * ".7z".
     */
    public static String suffix(String text, String suffix) {
        int index = text.lastIndexOf('.');
        return index == -1 ? text + suffix : text.substring(0, index) + suffix;
    }

    public static void compressTo7z(File file, String targetDirectory) {
        try {
            File newFile = new File(targetDirectory, suffix(file.getName(), ".7z"));
            // Removes any earlier archive with the same name so the output starts empty.
            newFile.delete();
            try (SevenZOutputFile sevenZOutput = new SevenZOutputFile(newFile)) {
                // The archive holds one entry, named after the source file without its
                // directories.
                SevenZArchiveEntry entry = sevenZOutput.createArchiveEntry(file, file.getName());
                sevenZOutput.putArchiveEntry(entry);
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    final byte[] buffer = new byte[8 * 1024];
                    int n = 0;
                    while ((n = in.read(buffer)) > 0) {
                        sevenZOutput.write(buffer, 0, n);
                    }
                }
                // The entry has to be closed before the output file is closed, so that the entry's
                // data is recorded in the archive.
                sevenZOutput.closeArchiveEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    public static void extractFrom7z(File file, String targetDirectory) {
        try (SevenZFile sevenZFile = new SevenZFile(file)) {
            // The trailing separator makes the prefix test below reject sibling paths such as
            // "out2" when the target is "out".
            String targetPath = new File(targetDirectory).getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry = null;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                File newFile = new File(targetDirectory, entry.getName());
                // Directory entries are skipped, so an empty directory in the archive is not
                // recreated; the folders a file needs are made from its own path below.
                if(entry.isDirectory()) {
                    continue;
                }
                // Skip entries that would be written outside the target directory
                if (!newFile.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                newFile.delete();
                newFile.getParentFile().mkdirs();
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile))) {
                    byte[] content = new byte[8 * 1024];
                    int bytesRead = 0;
                    // SevenZFile.read returns bytes of the current entry only, and the loop stops
                    // at its end.
                    while ((bytesRead = sevenZFile.read(content)) > 0) {
                        out.write(content, 0, bytesRead);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    public static void compressToZip(File file, String targetDirectory) {
        try {
            File newFile = new File(targetDirectory, suffix(file.getName(), ".zip"));
            try (ZipOutputStream zipOutput = new ZipOutputStream(new FileOutputStream(newFile));
                 BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(zipOutput)) {
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    zipOutput.putNextEntry(new ZipEntry(file.getName()));
                    int i;
                    while ((i = in.read()) != -1) {
                        bufferedOutputStream.write(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    public static void uncompressFromZip(File file, String targetDirectory) {

    }

}
