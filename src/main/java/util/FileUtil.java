/*
 * Reads a whole saved data file named after a package into a UTF-8 string. It returns an empty
 * string when the file is missing, is not a regular file, or cannot be read.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /**
     * 读取为某个包保存的广告数据
     *
     * @param dir         数据目录
     * @param suffix      文件后缀
     * @param packageName 包名
     * @return 文件内容，没有时为空字符串
     */
    public static String getData(String dir, String suffix, String packageName) {
        // The file name is the package plus the suffix, e.g. package a.b with suffix .speed reads
        // a.b.speed inside dir.
        File file = new File(dir, packageName + suffix);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding once, after all chunks are collected, keeps multi-byte characters intact
            // when they straddle a 4096-byte boundary.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
