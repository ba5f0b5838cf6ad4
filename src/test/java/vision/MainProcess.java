package vision;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vision.common.files.Trace;
import vision.controller.Context;

/** Starts a class of the program in a child JVM from the install folder (the repo root), without a display. */
public final class MainProcess {
  /**
   * The exit code and both output streams are captured only after the child has ended.
   */
  public final int exit;
  public final String out, err;

  private MainProcess(int exit, String out, String err) {
    this.exit = exit;
    this.out = out;
    this.err = err;
  }

  /** Runs vision.Main with the given arguments. */
  public static MainProcess main(String... args) throws Exception {
    return run("vision.Main", args);
  }

  public static MainProcess run(String main_class, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), main_class));
    cmd.addAll(List.of(args));
    Path out = Files.createTempFile("main", ".out"), err = Files.createTempFile("main", ".err");
    // The child runs in the current working directory, so relative paths such as stubs/ and dd/
    // resolve as they do in the test JVM.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File("").getAbsoluteFile())
        .redirectOutput(out.toFile()).redirectError(err.toFile());
    // Without DISPLAY the child finds no X display, even when the tests themselves have one.
    pb.environment().remove("DISPLAY");
    Process p = pb.start();
    // A child still running after 60 s is killed, so the test fails instead of hanging.
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      throw new AssertionError("timeout: " + cmd);
    }
    // Both streams go to files and are read after exit, so a child that writes a lot never blocks
    // on a full pipe.
    MainProcess r = new MainProcess(p.exitValue(), Files.readString(out), Files.readString(err));
    Files.delete(out);
    Files.delete(err);
    return r;
  }

  /** Builds the Context in this JVM as Main does, its trace going into the workdir. */
  public static Context context(String... args) {
    // The workdir comes from the arguments, so the trace is buffered while the Context is built
    // and only then sent to trace.txt in that workdir.
    Trace.toBuffer();
    Context c = Context.instance(args);
    Trace.toFile(c.get("workdir") + "trace.txt", true);
    return c;
  }

  @Override
  public String toString() {
    return "exit " + exit + "\n--- stdout\n" + out + "--- stderr\n" + err;
  }
}
