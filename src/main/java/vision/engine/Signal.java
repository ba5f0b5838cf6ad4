/*
 * Steers a running session by writing one command word, terminate, pause or resume, into
 * vision.ctl in the context's workdir. cleanup deletes vision.ctl and kill.ctl both from the
 * workdir and from the filesystem root.
 */
package vision.engine;

import java.io.File;

import vision.common.files.Util;
import vision.controller.Context;

public class Signal
{
	public static void terminate()
	{
		Util.fileSave(Context.instance().get("workdir") + "vision.ctl", "terminate");
	}

	public static void pause()
	{
		Util.fileSave(Context.instance().get("workdir") + "vision.ctl", "pause");
	}

	public static void resume()
	{
		Util.fileSave(Context.instance().get("workdir") + "vision.ctl", "resume");
	}

	public static void cleanup()
	{
		Util.deleteFile(Context.instance().get("workdir") + "kill.ctl");
		Util.deleteFile(Context.instance().get("workdir") + "vision.ctl");
		Util.deleteFile(File.separator + "kill.ctl");
		Util.deleteFile(File.separator + "vision.ctl");
	}
}
