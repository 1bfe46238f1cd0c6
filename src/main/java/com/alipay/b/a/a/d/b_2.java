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

public final class b_2
{
    /**
     * The directory denotation.
     */
    private File   a   = null;

    private com.alipay.b.a.a.e.b.a_2 b = null;

    /**
     * Constructor.
     * 
     * @param dirPath
     */
    public b_2(String dirPath, com.alipay.b.a.a.e.b.a_2 reporter) {
        this.a = new File(dirPath);
        this.b = reporter;
    }

    private static String a(String error) {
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
    final synchronized void b() throws JSONException {
        // Runs only when the directory exists and holds at least one entry, so get(size - 1) below
        // always has an element.
        if (this.a != null && this.a.exists() && this.a.isDirectory()
                && this.a.list().length != 0) {
            List<String> fileNameList = new ArrayList<String>();
            for (String fileName : this.a.list()) {
                fileNameList.add(fileName);
            }

            // Names are sorted as strings. Names of the form yyyyMMdd.log sort by date, so the
            // last entry is the newest file.
            Collections.sort(fileNameList);
            int uploadCount = fileNameList.size();
            String uploadFileName = fileNameList.get(fileNameList.size() - 1);

            Calendar cal = Calendar.getInstance();
            Date today = cal.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String date = format.format(today);

            // Today's file may still be written to, so it is skipped and the one before it is
            // reported instead.
            if (uploadFileName.equals(date + ".log")) {
                // If today's file is the only one, nothing is reported or deleted.
                if (fileNameList.size() < 2) {
                    return;
                }
                uploadFileName = fileNameList.get(fileNameList.size() - 2);
                // uploadCount counts the files from index 0 that may be deleted. With older files
                // A, B and today's file, this makes it 2, covering A and B.
                uploadCount = uploadCount - 1;
            }

            // Report the newest log file that is not today's.
            String json = b_2.a(com.alipay.b.a.a.a.b_2.a(this.a.getAbsolutePath(),
                uploadFileName));
            // If the report fails, the reported file drops out of the delete range and is kept.
            // With A, B and today's file, success deletes A and B, and failure deletes only A.
            if (!b.a(json)) {
                uploadCount = uploadCount - 1;
            }

            // Delete the older files, and the reported one too if the report succeeded.
            for (int i = 0; i < uploadCount; i++) {
                String fileName = fileNameList.get(i);
                (new File(a, fileName)).delete();
            }

        }
    }

    /**
     * Asynchronous clean task.
     */
    public final void a() {
        // Cleanup runs on a new thread for each call. b() is synchronized, so concurrent runs take
        // turns.
        new Thread(new c(this)).start();
    }
}
