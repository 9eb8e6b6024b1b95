/*
 * Persists one link auth token in a private app file named by the constructor. Each save
 * overwrites the whole file, and a load reads back only its first line. A missing file, a read
 * error or a blank line all load as null, while write failures are logged and rethrown.
 */
package com.norlanex.link.common;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Storage {
    private final Activity activity;
    private final String fileName;
    /**
     * Tag used for every log line this class writes.
     */
    private String logTag = "LinkLib";

    public Storage(Activity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    private String getFileName() {
        return this.fileName;
    }

    private void writeToFile(String data) throws IOException {
        try {
            // MODE_PRIVATE replaces any existing file, so each save overwrites the previous token.
            FileOutputStream fos = activity.openFileOutput(getFileName(), activity.MODE_PRIVATE);
            try {
                // getBytes uses the platform default charset, and so does the InputStreamReader in
                // readFromFile, so the save and the read decode alike.
                fos.write(data.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Failures are logged when debug logging is on, then passed to the caller.
            AimingLinkLogger.error(logTag, e.getMessage(), e);
            // e is effectively final, and the try block throws only IOException or unchecked
            // exceptions, so this rethrow fits the throws IOException clause.
            throw e;
        }
    }

    private String readFromFile() {
        String ret = null;

        try {
            FileInputStream fis = activity.openFileInput(getFileName());
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                // Reads only the first line; the line terminator is dropped, and an empty file
                // gives null.
                ret = bufferedReader.readLine();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            AimingLinkLogger.info(logTag, "LinkAuthToken not found. Please call AimingLinkAuth.requestLinkAuthToken() first.");
        } catch (IOException e) {
            AimingLinkLogger.error(logTag, e.getMessage(), e);
        }

        return ret;
    }

    public String loadLinkAuthToken() {
        String data = readFromFile();
        // Example: a file holding "  " or nothing at all loads as null, so callers see one value
        // for both absent and blank tokens.
        if (StringUtils.isBlank(data)) {
            return null;
        }

        return data;
    }

    public void saveLinkAuthToken(String token) throws IOException {
        // A null token throws NullPointerException from getBytes, which writeToFile's catch logs
        // and then rethrows.
        writeToFile(token);
    }
}
