/*
 * Runs one StrExpEngine built from a translator that knows only "$name" and an executor offering
 * cat, upper and fail. The first test checks the results of nested, escaped and plain expressions.
 * The second checks the error type, command and 0-based position each failure reports.
 */
package com.vellato.core.strexp;

import org.junit.Assert;
import org.junit.Test;

public class StrExpEngineTest {
	static ITranslator vars = new ITranslator() {
		public String translate(String key) {
			// Every key other than "$name" gets null.
			return key.equals("$name") ? "bob" : null;
		}
	};

	// cat joins any number of parameters, upper takes exactly one, fail returns no result
	static IExecutor text = new IExecutor() {
		public boolean match(String cmd) {
			return cmd.equals("cat") || cmd.equals("upper") || cmd.equals("fail");
		}

		public boolean syntaxCheck(String cmd, String[] params, int start, int end) {
			// Only upper is range-checked, and it passes only when start equals end, that is,
			// exactly one parameter.
			return !cmd.equals("upper") || start == end;
		}

		public String execute(String cmd, String[] params, int start, int end) throws Exception {
			if (cmd.equals("fail")) return null;
			if (cmd.equals("upper")) return params[start].toUpperCase();
			StringBuffer sb = new StringBuffer();
			// The range is inclusive at both ends, so start and end are both valid indexes into
			// params.
			for (int i = start; i <= end; i++)
				sb.append(params[i]);
			return sb.toString();
		}
	};

	StrExpEngine engine = new StrExpEngine(new ITranslator[] { vars }, new IExecutor[] { text });

	@Test
	public void executesNestedCommands() throws Exception {
		// Traced: upper($name) gives "BOB"; the second parameter loses its unescaped leading space
		// but keeps the escaped comma and space, giving ", "; then "x(y)" follows, and "\q" keeps
		// its backslash.
		Assert.assertEquals("BOB, x(y)\\q", engine.execute("cat(upper($name), \\,\\ , x\\(y\\)\\q)"));
		// With no parameters, cat joins nothing and yields the empty string.
		Assert.assertEquals("", engine.execute("cat()"));
		Assert.assertEquals("plain", engine.execute("plain"));
		// syntaxCheck returns nothing, so these pass only by not throwing.
		engine.syntaxCheck("cat(upper(a), b)");
		engine.syntaxCheck("plain");
	}

	@Test
	public void reportsErrorsWithPosition() throws Exception {
		try {
			engine.execute("cat(nope(a))");
			Assert.fail();
		} catch (ExpExecException e) {
			Assert.assertEquals(ExpExecException.TYPE_INVALID_COMMAND, e.m_iType);
			Assert.assertEquals("nope", e.m_strCmd);
			// Index 8 of "cat(nope(a))" is nope's "(", so 9 is the index right after it.
			Assert.assertEquals(9, e.m_iPosi);
		}
		try {
			engine.execute("cat(fail(a))");
			Assert.fail();
		} catch (ExpExecException e) {
			// fail returns null from execute, and the engine reports that as an invalid result.
			Assert.assertEquals(ExpExecException.TYPE_INVALID_RESULT, e.m_iType);
		}
		try {
			engine.execute("cat(a) b");
			Assert.fail();
		} catch (ExpFormatException e) {
			// Index 6 is the space after the closing ")", where text follows a complete
			// expression.
			Assert.assertEquals(6, e.m_iPosi);
		}
		try {
			engine.syntaxCheck("cat(upper(a, b))");
			Assert.fail();
		} catch (ExpFormatException e) {
			// Counting from 0, index 15 is the outer ")", where upper's two parameters fail the
			// executor's syntaxCheck.
			Assert.assertEquals(15, e.m_iPosi);
		}
	}
}
