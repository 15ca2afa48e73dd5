package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

import android.content.Context;
import android.util.Log;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Copies the bundled ffmpeg binary into app storage and runs Command objects with it.
 */
public final class FfmpegRunner {
    public String binaryPath;
    private String shellCommand = "sh cat";
    public static FfmpegRunner instance;

    public FfmpegRunner(Context context) throws IOException {
        this.binaryPath = installBinary(context, "ffmpeg");
    }

    /**
     * Any existing copy is deleted so each construction writes a fresh file. Returns the canonical
     * path, or null if copying fails; the failure is only logged.
     */
    private static String installBinary(Context context, String str) {
        String str2 = null;
        try {
            File file = new File(context.getDir("bin", Context.MODE_PRIVATE), str);
            if (file.exists()) {
                file.delete();
            }
            extractBinary(context, file, "0755");
            str2 = file.getCanonicalPath();
        } catch (Exception e) {
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
        }
        return str2;
    }

    private static void extractBinary(Context context, File file, String str) throws IOException, InterruptedException {
        String path = file.getAbsolutePath();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        InputStream openRawResource = context.getResources().openRawResource(R.raw.ffmpeg);
        // Copies in 1 KB chunks. chmod runs only after both streams close, so the file is complete
        // before it is made executable.
        byte[] bArr = new byte[1024];
        try {
            while (true) {
                int read = openRawResource.read(bArr);
                if (read > 0) {
                    fileOutputStream.write(bArr, 0, read);
                } else {
                    fileOutputStream.close();
                    openRawResource.close();
                    Runtime.getRuntime().exec("chmod " + str + " " + path).waitFor();
                    return;
                }
            }
        } catch (IOException e) {
            // A failed read or write closes both streams too.
            fileOutputStream.close();
            openRawResource.close();
            throw e;
        }
    }

    /**
     * Blocks until the process exits and returns its exit code. The listener first gets the joined
     * command line and then every output line. The reader threads are not joined, so onOutput
     * calls can still arrive after onEnd.
     */
    private int runProcess(List<String> list, ProcessCallbacks.ProcessListener processListener, File filesDir) throws IOException, InterruptedException {
        for (String str : list) {
            String.format(Locale.US, "%s", str);
        }
        ProcessBuilder directory = new ProcessBuilder(list).directory(filesDir);
        StringBuffer stringBuffer = new StringBuffer();
        for (String str2 : list) {
            stringBuffer.append(str2);
            stringBuffer.append(' ');
        }
        if (processListener != null) {
            processListener.onOutput(stringBuffer.toString());
        }
        Process start = directory.start();
        // Both pipes are drained on their own threads so a full pipe buffer cannot stall ffmpeg.
        new StreamReader(start.getErrorStream(), "ERROR", processListener).start();
        new StreamReader(start.getInputStream(), "OUTPUT", processListener).start();
        int waitFor = start.waitFor();
        if (processListener != null) {
            processListener.onEnd();
        }
        return waitFor;
    }

    /**
     * A null command throws IOException. The exit code from runProcess is not returned.
     */
    public final void execute(Command command, ProcessCallbacks.ProcessListener processListener) throws Exception {
        if (command == null) {
            throw new IOException();
        }
        ArrayList arrayList = new ArrayList(Arrays.asList(command.command.split("\n")));
        if (arrayList.isEmpty()) {
            throw new IOException();
        }
        // The binary path is prepended unless the command already starts with it.
        if (!((String) arrayList.get(0)).equals(this.binaryPath)) {
            arrayList.add(0, this.binaryPath);
        }
        // The flags go right after the binary. For example, "-i\na.mp3\nout.mp3" becomes [bin,
        // -hide_banner, -y, -i, a.mp3, out.mp3]. -y lets ffmpeg overwrite an existing output file
        // instead of prompting on stdin.
        arrayList.add(1, "-hide_banner");
        if (!arrayList.contains("-y")) {
            arrayList.add(2, "-y");
        }
        File parentFile = new File(this.binaryPath).getParentFile();
        Process chmod = Runtime.getRuntime().exec("chmod 700 " + this.binaryPath);
        chmod.waitFor();
        chmod.destroy();
        runProcess(arrayList, processListener, parentFile);
    }

    private final class StreamReader extends Thread {
        String type;
        ProcessCallbacks.ProcessListener callback;
        InputStream stream;

        StreamReader(InputStream inputStream, String str, ProcessCallbacks.ProcessListener processListener) {
            this.stream = inputStream;
            this.type = str;
            this.callback = processListener;
        }

        @Override
        public final void run() {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.stream));
            while (true) {
                try {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        if (this.callback != null) {
                            this.callback.onOutput(readLine);
                        }
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    // read errors are ignored and reading goes on
                }
            }
        }
    }
}
