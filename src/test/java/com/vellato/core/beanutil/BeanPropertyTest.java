/*
 * Tests BeanProperty on a bean that mixes public fields with private fields reached through
 * getters and setters. It covers the type codes reported, reading and writing by field or by
 * accessor, and the conversions made when a value of another type is set.
 */
package com.vellato.core.beanutil;

import java.io.InputStream;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class BeanPropertyTest {
	public static class Bean {
		public int m_count;
		public String m_text;
		private long id;
		private boolean active;
		public short s;
		public float f;
		public double d;
		public InputStream is;
		public Vector<String> list;
		public String[] arr;
		public Timestamp ts;

		/**
		 * id and active are private, so BeanProperty has to reach them through these accessors;
		 * active uses the is-prefix getter.
		 */
		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	@Test
	public void typeCodes() throws Exception {
		String[] names = { "s", "m_count", "id", "f", "d", "m_text", "is", "list", "arr", "ts", "active" };
		// short through double give the codes 1 to 5, String gives 20, InputStream 40, Vector and
		// arrays both 60, while Timestamp and boolean give 0.
		int[] codes = { 1, 2, 3, 4, 5, 20, 40, 60, 60, 0, 0 };
		for (int i = 0; i < names.length; i++)
			Assert.assertEquals(names[i], codes[i], new BeanProperty(Bean.class, names[i], true, true).getTypeCode());
		// getNullTypeCode maps the property to a java.sql.Types constant: INTEGER for int and
		// VARCHAR for String.
		Assert.assertEquals(Types.INTEGER, new BeanProperty(Bean.class, "m_count", true, true).getNullTypeCode());
		Assert.assertEquals(Types.VARCHAR, new BeanProperty(Bean.class, "m_text", true, true).getNullTypeCode());
		Assert.assertTrue(new BeanProperty(Bean.class, "id", true, true).isNum());
		Assert.assertFalse(new BeanProperty(Bean.class, "m_text", true, true).isNum());
	}

	@Test
	public void fieldAndAccessorAccess() throws Exception {
		Bean bean = new Bean();
		BeanProperty field = new BeanProperty(Bean.class, "m_text", true, true);
		field.set(bean, "abc");
		Assert.assertEquals("abc", bean.m_text);
		Assert.assertEquals("abc", field.get(bean));

		BeanProperty accessor = new BeanProperty(Bean.class, "active", true, true);
		Assert.assertEquals(boolean.class, accessor.getType());
		accessor.set(bean, Boolean.TRUE);
		Assert.assertTrue(bean.isActive());

		BeanProperty id = new BeanProperty(Bean.class, "id", true, true);
		id.setNum(bean, 42);
		Assert.assertEquals(42L, id.getNum(bean));
		Assert.assertEquals("id", id.getName());

		// A name with neither a field nor an accessor fails when the BeanProperty is built.
		try {
			new BeanProperty(Bean.class, "missing", true, false);
			Assert.fail();
		} catch (BeanPropertyException e) {
		}
	}

	@Test
	public void conversionOnSet() throws Exception {
		Bean bean = new Bean();
		// Surrounding spaces are ignored, so ' 12 ' sets 12.
		new BeanProperty(Bean.class, "m_count", true, true).set(bean, " 12 ");
		Assert.assertEquals(12, bean.m_count);
		new BeanProperty(Bean.class, "id", true, true).set(bean, new java.math.BigDecimal("7"));
		Assert.assertEquals(7L, bean.getId());
		new BeanProperty(Bean.class, "active", true, true).set(bean, "true");
		Assert.assertTrue(bean.isActive());
		new BeanProperty(Bean.class, "m_text", true, true).set(bean, 3.5);
		Assert.assertEquals("3.5", bean.m_text);
		new BeanProperty(Bean.class, "ts", true, true).set(bean, new java.util.Date(1000L));
		Assert.assertEquals(new Timestamp(1000L), bean.ts);
		// Setting null on a primitive int stores 0, while text that is not a number throws
		// BeanPropertyException.
		new BeanProperty(Bean.class, "m_count", true, true).set(bean, null);
		Assert.assertEquals(0, bean.m_count);
		try {
			new BeanProperty(Bean.class, "m_count", true, true).set(bean, "x");
			Assert.fail();
		} catch (BeanPropertyException e) {
		}
	}
}
