/*
 * DownloadFile calls this with the saved file's path after a successful download.
 */
package brivivel.cn.com.woschool.utils;

public interface ParseFile {
    void parseFile(String filePath);
}
