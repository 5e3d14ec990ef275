package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Makes the colors, fonts and images of the window once each and hands the same one out again
 * for the same arguments. Call it on the SWT UI thread.
 */
public class SWTResourceManager {

	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<String, Image> images = new HashMap<String, Image>();

	public static Color getColor(int red, int green, int blue) {
		return colors.computeIfAbsent(new RGB(red, green, blue), rgb -> new Color(Display.getCurrent(), rgb));
	}

	public static Color getColor(int systemColorId) {
		return Display.getCurrent().getSystemColor(systemColorId);
	}

	public static Font getFont(String name, int height, int style) {
		return fonts.computeIfAbsent(name + '|' + height + '|' + style, key -> new Font(Display.getCurrent(), name, height, style));
	}

	/** The image read from the resource at path, found through clazz; null when there is none. */
	public static Image getImage(Class<?> clazz, String path) {
		return images.computeIfAbsent(clazz.getName() + '|' + path, key -> {
			try (InputStream stream = clazz.getResourceAsStream(path)) {
				return stream == null ? null : new Image(Display.getCurrent(), stream);
			} catch (Exception e) {
				return null;
			}
		});
	}
}
