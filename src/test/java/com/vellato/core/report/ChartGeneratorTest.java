package com.vellato.core.report;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Test;

public class ChartGeneratorTest {
	static ChartData sample(ChartType type) {
		ChartData cd = new ChartData(true, type, "sales", "region", "month", "amount");
		for (String cat : new String[] { "jan", "feb", "mar" }) {
			cd.setData("north", cat, 5);
			cd.setData("south", cat, 5);
		}
		return cd;
	}

	static BufferedImage render(ChartData cd, int w, int h, boolean rotate) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ChartGenerator.generate(cd, w, h, null, rotate, out);
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * Every chart type renders to a JPEG of the asked size; rotated, width and height swap.
	 */
	@Test
	public void everyTypeRendersJpeg() throws Exception {
		for (ChartType type : ChartType.values()) {
			BufferedImage img = render(sample(type), 240, 160, false);
			Assert.assertEquals(type.name(), 240, img.getWidth());
			Assert.assertEquals(type.name(), 160, img.getHeight());
			img = render(sample(type), 240, 160, true);
			Assert.assertEquals(type.name(), 160, img.getWidth());
			Assert.assertEquals(type.name(), 240, img.getHeight());
		}
	}

	/**
	 * COLUMN series are drawn as bars in the upper (larger) subplot, the others as lines below: the
	 * first series' red fills the upper half and hardly shows in the lower one.
	 */
	@Test
	public void columnLineDrawsColumnSeriesAsBars() throws Exception {
		ChartData cd = sample(ChartType.COLUMNLINE);
		cd.getSeries("north").setType(LineType.COLUMN);
		BufferedImage img = render(cd, 300, 300, false);
		int upper = 0, lower = 0;
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++) {
				int rgb = img.getRGB(x, y);
				if (((rgb >> 16) & 0xff) > 180 && ((rgb >> 8) & 0xff) < 140 && (rgb & 0xff) < 140) {
					if (y < 150)
						upper++;
					else
						lower++;
				}
			}
		Assert.assertTrue(upper + " / " + lower, upper > 10 * lower);
	}

	/**
	 * MSLINE and STACKEDCOLUMN stand upright as LINE and COLUMN do: a flat line of the first (red)
	 * series spans wider than high, the one red stacked column higher than wide.
	 */
	@Test
	public void msLineAndStackedColumnAreVertical() throws Exception {
		ChartData cd = sample(ChartType.MSLINE);
		cd.setData("south", "feb", 9);
		int[] box = redBox(render(cd, 300, 300, false));
		Assert.assertTrue("MSLINE", box[0] > 3 * box[1]);
		cd = new ChartData(true, ChartType.STACKEDCOLUMN, "sales", "region", "month", "amount");
		cd.setInheritValue(false);
		cd.setData("north", "jan", 9);
		cd.setData("south", "feb", 9);
		cd.setData("south", "mar", 9);
		box = redBox(render(cd, 300, 300, false));
		Assert.assertTrue("STACKEDCOLUMN", box[1] > box[0]);
	}

	/** Width and height of the box round the clearly red pixels above the legend. */
	static int[] redBox(BufferedImage img) {
		int x0 = 9999, x1 = -1, y0 = 9999, y1 = -1;
		for (int y = 0; y < img.getHeight() - 40; y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				if (((rgb >> 16) & 0xff) > 180 && ((rgb >> 8) & 0xff) < 140 && (rgb & 0xff) < 140) {
					x0 = Math.min(x0, x);
					x1 = Math.max(x1, x);
					y0 = Math.min(y0, y);
					y1 = Math.max(y1, y);
				}
			}
		return new int[] { x1 - x0, y1 - y0 };
	}
}
