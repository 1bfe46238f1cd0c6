/*
 * Sends one old log file to a reporter and deletes the log files sorted before it. clean() sorts
 * the names, which puts yyyyMMdd-named files in date order, skips a newest file named for today,
 * and reports the next newest through toReportJson and the reporter. The reported file is deleted
 * only if uploadLog succeeds. cleanAsync starts the work on a new thread.
 */
package com.alipay.b.a.a.d;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogCleaner
{
    /**
     * The directory denotation.
     */
    private File   dir   = null;

    private com.alipay.b.a.a.e.b.Reporter reporter = null;

    /**
     * Constructor.
     * 
     * @param dirPath
     */
    public LogCleaner(String dirPath, com.alipay.b.a.a.e.b.Reporter reporter) {
        this.dir = new File(dirPath);
        this.reporter = reporter;
    }

    /**
     * Returns {"type":"id","error":<text>} as a string, or the empty string if building it fails.
     */
    private static String toReportJson(String error) {
        JSONObject obj = new JSONObject();
        String json = "";
        try {
            obj.put("type", "id");
            obj.put("error", error);
            json = obj.toString();
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Clean out-of-date log file.
     */
    final synchronized void clean() throws JSONException {
        if (this.dir != null && this.dir.exists() && this.dir.isDirectory()
                && this.dir.list().length != 0) {
            List<String> fileNameList = new ArrayList<String>();
            for (String fileName : this.dir.list()) {
                fileNameList.add(fileName);
            }

            Collections.sort(fileNameList);
            // Files at sorted indexes below uploadCount get deleted; starting at the full size
            // includes the reported file.
            int uploadCount = fileNameList.size();
            String uploadFileName = fileNameList.get(fileNameList.size() - 1);

            Calendar cal = Calendar.getInstance();
            Date today = cal.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String date = format.format(today);

            if (uploadFileName.equals(date + ".log")) {
                // When today's file is the only one present, there is nothing to report or delete.
                if (fileNameList.size() < 2) {
                    return;
                }
                // Example: three files, the newest being today's: the middle one is reported and
                // uploadCount becomes 2, so today's file is not deleted; a failed upload then
                // leaves 1, deleting only the oldest.
                uploadFileName = fileNameList.get(fileNameList.size() - 2);
                uploadCount = uploadCount - 1;
            }

            // Report the newest log file that is not today's.
            String json = LogCleaner.toReportJson(com.alipay.b.a.a.a.FileUtil.readFile(this.dir.getAbsolutePath(),
                uploadFileName));
            if (!reporter.uploadLog(json)) {
                uploadCount = uploadCount - 1;
            }

            // Delete the older files, and the reported one too if the report succeeded.
            for (int i = 0; i < uploadCount; i++) {
                String fileName = fileNameList.get(i);
                (new File(dir, fileName)).delete();
            }

        }
    }

    /**
     * Asynchronous clean task.
     */
    public final void cleanAsync() {
        // Cleanup runs on a new thread for each call. clean() is synchronized, so concurrent runs take
        // turns.
        new Thread(new CleanTask(this)).start();
    }
}
