/*
 * Renders a ChartData as a JPEG with JFreeChart. generate picks a dataset and chart builder by
 * chart type and copies each series' values in by category position. It then styles the renderers:
 * fill colors come from the shared ChartColors cursor, and value labels come from prepareLabel
 * plus each series' show-value flag. The chart is written at the given size, or rendered to memory
 * and rotated first when rotate is set.
 */
package com.vellato.core.report;

import com.vellato.core.common.ImageUtils;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.TextAnchor;

public class ChartGenerator {
	/**
	 * Pie labels read "name = value(percent)" with whole-number values, so 30 out of 120 shows as
	 * "A = 30(25%)".
	 */
	static StandardPieSectionLabelGenerator m_pieLabelGen = new StandardPieSectionLabelGenerator("{0} = {1}({2})", new DecimalFormat("0"), NumberFormat.getPercentInstance());
	/**
	 * Item labels show only the value ({2}) rounded to a whole number, so 12.6 shows as "13".
	 */
	static CategoryItemLabelGenerator m_labelGen = new StandardCategoryItemLabelGenerator("{2}", new DecimalFormat("0"));

	/**
	 * Applies the shared label format, a bold 9-point font and centered positions for positive and
	 * negative values. It returns the same renderer so calls can chain, and visibility is left to
	 * the caller.
	 */
	static CategoryItemRenderer prepareLabel(CategoryItemRenderer renderer){
		renderer.setItemLabelGenerator(m_labelGen);
	    renderer.setItemLabelFont(new Font("Courier New", Font.BOLD, 9));
	    renderer.setPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
        renderer.setNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));

        return renderer;
	}
	
	/**
	 * colors may be null. A chart type without a case leaves chart null, so nothing is written to
	 * out.
	 */
	public static void generate(ChartData cd, int width, int height, ChartColors colors, boolean rotate, OutputStream out) throws Exception {
		JFreeChart chart = null;
		
		switch(cd.getChartType()) {
			case PIE:
				DefaultPieDataset dpd = new DefaultPieDataset();
				int i = 0;
				// The i-th category takes the i-th value of the first series, and the other series
				// are not used for a pie.
				double datas[] = cd.getFirstSeries().getData();
				for(String cat : cd.getCategoryNames()){
		            dpd.setValue(cat, datas[i ++]);
				}
				chart = ChartFactory.createPieChart("", dpd, false, true, true);
				
				PiePlot plot = (PiePlot)chart.getPlot();
				// One color is taken per category, advancing the shared cursor, so the caller's
				// ChartColors ends past the last color used.
				if(colors != null && colors.getColor() != null) {
					for(String cat : cd.getCategoryNames()){
			            plot.setSectionPaint(cat, colors.getColor());
						colors.next();
					}
				}
				
				plot.setLabelGenerator(m_pieLabelGen);
				break;				 
			// COLUMN and MSCOLUMN share one 3D bar path, with one dataset row per series keyed by
			// series name.
			case COLUMN: // 3d
			case MSCOLUMN:
				DefaultCategoryDataset dataset = new DefaultCategoryDataset();
				for(ChartLine series : cd.getSerieses()) {
					datas = series.getData();
					i = 0;
					for(String cat : cd.getCategoryNames()){
						dataset.addValue(datas[i ++], series.getName(), cat);
					}
				}
				
				chart = ChartFactory.createBarChart3D(cd.getName(), cd.getXtitle(), cd.getYtitle(), dataset, PlotOrientation.VERTICAL, false, false, false); 
				
				CategoryPlot categoryPlot = chart.getCategoryPlot();
				BarRenderer renderer = (BarRenderer) categoryPlot.getRenderer();
				// Series paints are set by position in getSerieses, one cursor step each.
				if(colors != null && colors.getColor() != null) {
					i = 0;
					for(ChartLine series : cd.getSerieses()) {
						renderer.setSeriesPaint(i ++, colors.getColor());
						colors.next();
					}
				}
				
				// The outline is read after the fill loop has moved the cursor, so it comes from
				// the position after the last fill.
				if(colors != null && colors.getOutline() != null) {
					renderer.setOutlinePaint(colors.getOutline());
				}

				prepareLabel(renderer);
				// Null clears the renderer-wide label flag so that the per-series flags set below
				// decide visibility.
				renderer.setItemLabelsVisible(null);
				
				i = 0;
				for(ChartLine series : cd.getSerieses()) {
					renderer.setSeriesItemLabelsVisible(i ++, series.getShowValue() != 0);
				}
				
				// Margins of 2% at the ends and 10% between categories leave most of the width to
				// the bars.
				CategoryAxis axis = categoryPlot.getDomainAxis();
				axis.setLowerMargin(0.02D);
				axis.setCategoryMargin(0.1D);
				axis.setUpperMargin(0.02D);	
				break;
			case LINE:
				// LINE plots only the first series, uses the Y-axis title as its series key, and
				// shows no legend.
				dataset = new DefaultCategoryDataset();
				datas = cd.getFirstSeries().getData();
				i = 0;
				for(String cat : cd.getCategoryNames()){
					dataset.addValue(datas[i++], cd.getYtitle(), cat);
				}
				chart = ChartFactory.createLineChart(cd.getName(), cd.getXtitle(), cd.getYtitle(), dataset, PlotOrientation.VERTICAL, false, true, false);
				
				// The first series' flag turns labels on for the whole renderer.
				if(cd.getFirstSeries().getShowValue() != 0)
					prepareLabel(chart.getCategoryPlot().getRenderer()).setItemLabelsVisible(true);
				break;
			case MSLINE:
				dataset = new DefaultCategoryDataset();
				for(ChartLine series : cd.getSerieses()) {
					datas = series.getData();
					i = 0;
					for(String cat : cd.getCategoryNames()){
						dataset.addValue(datas[i ++], series.getName(), cat);
					}
				}

				// Unlike LINE, this turns the legend on so the series can be told apart.
				chart = ChartFactory.createLineChart(cd.getName(), cd.getXtitle(), cd.getYtitle(), dataset, PlotOrientation.VERTICAL, true, true, false);
				
				CategoryItemRenderer itemRenderer = prepareLabel(chart.getCategoryPlot().getRenderer());
				itemRenderer.setItemLabelsVisible(null);
				i = 0;
				for(ChartLine series : cd.getSerieses()) {
					itemRenderer.setSeriesItemLabelsVisible(i ++, series.getShowValue() != 0);
				}				
				break;
			case COLUMNLINE:
				DefaultCategoryDataset ds1 = new DefaultCategoryDataset();
				DefaultCategoryDataset ds2 = new DefaultCategoryDataset();
				for(ChartLine series : cd.getSerieses()) {
					datas = series.getData();
					i = 0;
					for(String cat : cd.getCategoryNames()){
						// COLUMN series go to the bar dataset, and every other type goes to the
						// line dataset.
						if(series.getType() == LineType.COLUMN)
							ds1.addValue(datas[i ++], series.getName(), cat);
						else
							ds2.addValue(datas[i ++], series.getName(), cat);
					}
				}
				
		        NumberAxis rangeAxis1 =  new NumberAxis(cd.getYtitle());
		        rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		        BarRenderer renderer1 = new BarRenderer();
                // The subplots get no domain axis of their own and use the combined plot's shared
                // category axis built below.
                CategoryPlot subplot1 =  new CategoryPlot(ds1, null, rangeAxis1, renderer1);
                subplot1.setDomainGridlinesVisible(true);

		        NumberAxis rangeAxis2 =  new NumberAxis(cd.getYtitle());
		        rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
                CategoryPlot subplot2 =  new CategoryPlot(ds2, null, rangeAxis2, renderer2);
                subplot2.setDomainGridlinesVisible(true);				
				
		        CategoryAxis domainAxis = new CategoryAxis(cd.getXtitle());
                CombinedDomainCategoryPlot combinedPlot =  new CombinedDomainCategoryPlot(domainAxis);
                // Weights of 2 and 1 give the bar plot two thirds of the height and the line plot
                // one third.
                combinedPlot.add(subplot1, 2);
                combinedPlot.add(subplot2, 1);
				
		        chart = new JFreeChart(cd.getName(), new Font("Courier New", Font.BOLD, 9), combinedPlot, true);

		        prepareLabel(renderer1);
		        prepareLabel(renderer2);

				// i and j count separately because each renderer numbers series within its own
				// dataset. For example, types COLUMN, LINE, COLUMN map to renderer1 index 0,
				// renderer2 index 0 and renderer1 index 1.
				i = 0;
				int j = 0;
				for(ChartLine series : cd.getSerieses()) {
					if(series.getType() == LineType.COLUMN)
						renderer1.setSeriesItemLabelsVisible(i ++, series.getShowValue() != 0);
					else
						renderer2.setSeriesItemLabelsVisible(j ++, series.getShowValue() != 0);
				}				
				break;
			case STACKEDCOLUMN:
				dataset = new DefaultCategoryDataset();
				for(ChartLine series : cd.getSerieses()) {
					datas = series.getData();
					i = 0;
					for(String cat : cd.getCategoryNames()){
						dataset.addValue(datas[i ++], series.getName(), cat);
					}
				}

				// The stacked 3D bar chart shows a legend, and its labels follow the per-series
				// flags as in MSLINE.
				chart = ChartFactory.createStackedBarChart3D(cd.getName(), cd.getXtitle(), cd.getYtitle(), dataset, PlotOrientation.VERTICAL, true, true, false);
				
				itemRenderer = prepareLabel(chart.getCategoryPlot().getRenderer());
				itemRenderer.setItemLabelsVisible(null);
				i = 0;
				for(ChartLine series : cd.getSerieses()) {
					itemRenderer.setSeriesItemLabelsVisible(i ++, series.getShowValue() != 0);
				}				
				break;	
			default:
		}

		if(chart != null) {
			if(!rotate)
				ChartUtilities.writeChartAsJPEG(out, chart, width, height);
			else {
				// The chart is rendered into memory so it can be decoded, turned by
				// ImageUtils.roate90 and encoded again as JPEG into out.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ChartUtilities.writeChartAsJPEG(baos, chart, width, height);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				ImageIO.write(ImageUtils.roate90(ImageIO.read(bais)), "jpeg", out);
			}
		}

	}
}
