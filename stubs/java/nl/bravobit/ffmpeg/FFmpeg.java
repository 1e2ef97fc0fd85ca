// Stand-in for the bravobit FFmpeg wrapper: runs the system's ffmpeg binary (system property
// "ffmpeg.binary", default "ffmpeg") and reports to the handler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private FFmpeg() {
    }

    /**
     * The context is ignored, unlike the library, which needs it to find the ffmpeg binary
     * packaged with the app.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Nothing is returned, unlike the library, whose execute hands back a task that can kill the
     * running command; here a started process cannot be stopped through this class.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.binary", "ffmpeg"));
        for (String arg : cmd) {
            command.add(arg);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });

                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    ProcessBuilder builder = new ProcessBuilder(command);
                    builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                    builder.redirectErrorStream(true);
                    Process process = builder.start();

                    // ffmpeg ends its progress lines with '\r', so a line ends at '\r' or '\n'.
                    Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        if (c == '\r' || c == '\n') {
                            postLine(mainHandler, handler, output, line);
                        } else {
                            line.append((char) c);
                        }
                    }
                    postLine(mainHandler, handler, output, line);
                    reader.close();

                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                    success = false;
                }

                final String result = output.toString();
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    private static void postLine(Handler mainHandler, final ExecuteBinaryResponseHandler handler,
                                 StringBuilder output, StringBuilder line) {
        if (line.length() == 0) {
            return;
        }
        final String text = line.toString();
        line.setLength(0);
        output.append(text).append('\n');
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(text);
            }
        });
    }
}
