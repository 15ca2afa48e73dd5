/*
 * Copies a bundled ffmpeg binary from the raw resources into the app's private "bin" directory
 * when constructed, marks it executable, and later runs it as a child process. execute turns a
 * Command into an argument list with the binary path first and "-hide_banner" and "-y" right after
 * it. runProcess then starts the process in the binary's directory and forwards stdout and stderr
 * lines to the listener on two threads. It waits for the process to exit before returning.
 */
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

public final class FfmpegRunner {
    public String binaryPath;
    private String shellCommand = "sh cat";
    public static FfmpegRunner instance;

    public FfmpegRunner(Context context) throws IOException {
        // installBinary catches every exception and returns null, so construction can succeed with
        // binaryPath left null.
        this.binaryPath = installBinary(context, "ffmpeg");
    }

    private static String installBinary(Context context, String name) {
        String path = null;
        try {
            File file = new File(context.getDir("bin", Context.MODE_PRIVATE), name);
            // Removing any earlier copy means each construction rewrites the binary from the
            // resource.
            if (file.exists()) {
                file.delete();
            }
            extractBinary(context, file, "0755");
            path = file.getCanonicalPath();
        } catch (Exception e) {
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
        }
        return path;
    }

    private static void extractBinary(Context context, File file, String mode) throws IOException, InterruptedException {
        String path = file.getAbsolutePath();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        InputStream input = context.getResources().openRawResource(R.raw.ffmpeg);
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int read = input.read(buffer);
                // read returns -1 at end of stream, which closes both streams and ends the copy.
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileOutputStream.close();
                    input.close();
                    // Runs only after the file is closed so the permission change applies to the
                    // complete binary. waitFor keeps the path from being returned before chmod
                    // finishes.
                    Runtime.getRuntime().exec("chmod " + mode + " " + path).waitFor();
                    return;
                }
            }
        } catch (IOException e) {
            // A failed read or write closes both streams too.
            fileOutputStream.close();
            input.close();
            throw e;
        }
    }

    private int runProcess(List<String> args, ProcessCallbacks.ProcessListener processListener, File filesDir) throws IOException, InterruptedException {
        for (String arg : args) {
            String.format(Locale.US, "%s", arg);
        }
        // Sets the working directory to the binary's folder, so relative paths in the arguments
        // resolve there.
        ProcessBuilder builder = new ProcessBuilder(args).directory(filesDir);
        StringBuffer stringBuffer = new StringBuffer();
        for (String arg : args) {
            stringBuffer.append(arg);
            stringBuffer.append(' ');
        }
        if (processListener != null) {
            // The listener first receives the whole argument line, joined with spaces and ending
            // in a trailing space.
            processListener.onOutput(stringBuffer.toString());
        }
        Process process = builder.start();
        // Each pipe gets its own draining thread. These threads are not joined, so onOutput calls
        // can still arrive after onEnd.
        new StreamReader(process.getErrorStream(), "ERROR", processListener).start();
        new StreamReader(process.getInputStream(), "OUTPUT", processListener).start();
        int exitCode = process.waitFor();
        if (processListener != null) {
            processListener.onEnd();
        }
        return exitCode;
    }

    public final void execute(Command command, ProcessCallbacks.ProcessListener processListener) throws Exception {
        if (command == null) {
            throw new IOException();
        }
        // For example, "-i\nin.mp3\nout.mp3" becomes [binaryPath, "-hide_banner", "-y", "-i",
        // "in.mp3", "out.mp3"] after the insertions below.
        ArrayList<String> args = new ArrayList<>(Arrays.asList(command.command.split("\n")));
        if (args.isEmpty()) {
            throw new IOException();
        }
        if (!args.get(0).equals(this.binaryPath)) {
            args.add(0, this.binaryPath);
        }
        // Always inserted at index 1, directly after the binary path.
        args.add(1, "-hide_banner");
        // "-y" anywhere in the list counts, so it is inserted at index 2 only when it is absent
        // everywhere.
        if (!args.contains("-y")) {
            args.add(2, "-y");
        }
        File parentFile = new File(this.binaryPath).getParentFile();
        // Resets the binary's permissions to 700 and waits for chmod to finish before every run.
        Process chmod = Runtime.getRuntime().exec("chmod 700 " + this.binaryPath);
        chmod.waitFor();
        chmod.destroy();
        // execute blocks until ffmpeg exits.
        runProcess(args, processListener, parentFile);
    }

    /**
     * Reads one process stream line by line until end of stream and hands each line to the
     * callback, if one is set.
     */
    private final class StreamReader extends Thread {
        String type;
        ProcessCallbacks.ProcessListener callback;
        InputStream stream;

        StreamReader(InputStream inputStream, String type, ProcessCallbacks.ProcessListener processListener) {
            this.stream = inputStream;
            this.type = type;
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
