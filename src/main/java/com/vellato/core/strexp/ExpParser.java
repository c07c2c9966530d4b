/*
 * Splits an expression of the form name(param, param, name(...)) into a stream of typed elements,
 * one per call to nextElement. Each call returns a type constant and puts the element's text in
 * value[0]. m_iPosi tracks the read position, and m_iPreviousType holds the last type returned,
 * which decides how the next delimiter is classified and which sequences are errors. Once TYPE_END
 * or TYPE_EXCEPTION has been returned, every later call returns it again.
 */
package com.vellato.core.strexp;

/**
 * Tool class for expression parsing.
 */
public class ExpParser
{
    public final static int TYPE_START           =  0;      //!< The start element.
    public final static int TYPE_COMMAND         =  1;      //!< A command.
    public final static int TYPE_COMMAND_END     =  2;      //!< A command end (')' of the command).
    public final static int TYPE_PARAMETER       =  3;      //!< A parameter of the command.
    public final static int TYPE_PARAMETER_END   =  4;      //!< A parameter end (')' of the parameter).
    public final static int TYPE_END             = -1;      //!< The end of expression.
    public final static int TYPE_EXCEPTION       = -2;      //!< The error of the expression.

    char[]        m_chars; //!< Characters of the expression.
    int           m_iPosi; //!< Current position of the expression.
    /**
     * A ')' counts as a command end when the previous element also ended with ')', and as a
     * parameter end otherwise.
     */
    int           m_iPreviousType;

    /**
     * Constructor.
     * @param exp The expression to be parsed.
     */
    public ExpParser(String exp)
    {
        m_chars = exp.toCharArray();
        m_iPosi = 0;
        m_iPreviousType = TYPE_START;
    }

    /**
     * Return current parsing position.
     */
    public int getPosi() {return m_iPosi;}

    /**
     * Only spaces and tabs are skipped; other characters such as newlines are read as element
     * text.
     */
    void skipSpace()
    {
    	while (m_iPosi<m_chars.length && (m_chars[m_iPosi] == ' ' || m_chars[m_iPosi] == '\t'))   m_iPosi++;
    }
    
    /**
     * Parsing next element of the expression.
     */
    public int nextElement(String[] value)
    {
    	// value needs at least one slot. It is not written on TYPE_EXCEPTION or on most TYPE_END
    	// returns, so it then keeps its earlier contents.
    	if (m_iPreviousType == TYPE_EXCEPTION || m_iPreviousType == TYPE_END)
    		return m_iPreviousType;
    	if (m_iPosi == m_chars.length)
    	{
    		m_iPreviousType = TYPE_END;
    		return m_iPreviousType;
    	}
    	
        StringBuffer sb = new StringBuffer();
        
        skipSpace();
        if (m_iPosi == m_chars.length)
        {
        	m_iPreviousType = TYPE_END;
        	return m_iPreviousType;
        }

        // Text runs until a comma, parenthesis, space or tab; a space inside text needs the escape
        // "\ ".
        while (m_iPosi<m_chars.length && m_chars[m_iPosi]!=',' && m_chars[m_iPosi]!='(' && m_chars[m_iPosi]!=')' &&
        		m_chars[m_iPosi]!=' ' && m_chars[m_iPosi]!='\t')
        {
        	// Text right after a closing parenthesis, as in "|(a)b", is an error.
        	if (m_iPreviousType == TYPE_COMMAND_END || m_iPreviousType == TYPE_PARAMETER_END)
        	{
        		m_iPreviousType = TYPE_EXCEPTION;
        		return m_iPreviousType;
        	}
        	
        	// \( \) \, \t, backslash-space, \r, \n and \\ each become one character. After any
        	// other character the backslash is kept and that character is read again on the next
        	// pass, so "\x" yields "\x". A backslash as the last character is kept as is.
        	if (m_chars[m_iPosi] == '\\' && m_iPosi+1<m_chars.length)
        	{
        		m_iPosi++;
        		if (m_chars[m_iPosi] == '(')
        			sb.append('(');
        		else if (m_chars[m_iPosi] == ')')
        			sb.append(')');
        		else if (m_chars[m_iPosi] == ',')
        			sb.append(',');
        		else if (m_chars[m_iPosi] == 't')
        			sb.append('\t');
        		else if (m_chars[m_iPosi] == ' ')
        			sb.append(' ');
        		else if (m_chars[m_iPosi] == 'r')
        			sb.append('\r');
        		else if (m_chars[m_iPosi] == 'n')
        			sb.append('\n');
        		else if (m_chars[m_iPosi] == '\\')
        			sb.append('\\');
        		else
        		{
        			sb.append('\\');
        			m_iPosi--;
        		}
        	}
        	else
        		sb.append(m_chars[m_iPosi]);
        	m_iPosi++;
        }
    	skipSpace();
        // Input ending after text is complete only when that text was the first element: "abc"
        // returns TYPE_END with value "abc", while "f(abc" is an error.
        if (m_iPosi == m_chars.length)
        {
        	if (m_iPreviousType == TYPE_START)
        	{
        		value[0] = sb.toString();
        		m_iPreviousType = TYPE_END;
        	}
        	else
        		m_iPreviousType = TYPE_EXCEPTION;
        	return m_iPreviousType;
        }
        else
            value[0] = sb.toString();

        // The delimiter after the text decides the type and is consumed by the increment at the
        // end. For "&(a,b)" the calls give COMMAND "&", PARAMETER "a", PARAMETER_END "b", then
        // TYPE_END.
        if (m_chars[m_iPosi] == '(')
            m_iPreviousType = TYPE_COMMAND;
        else if (m_chars[m_iPosi] == ')')
        {
        	if (m_iPreviousType == TYPE_START)
        	{
        		m_iPreviousType = TYPE_EXCEPTION;
        		return m_iPreviousType;
        	}
        	if (m_iPreviousType == TYPE_COMMAND_END || m_iPreviousType == TYPE_PARAMETER_END)
        		m_iPreviousType = TYPE_COMMAND_END;
        	else
        		m_iPreviousType = TYPE_PARAMETER_END;
        }
        else if (m_chars[m_iPosi] == ',')
        {
        	if (m_iPreviousType == TYPE_START)
        	{
        		m_iPreviousType = TYPE_EXCEPTION;
        		return m_iPreviousType;
        	}
        	// A comma after a closing parenthesis only separates elements, so it is skipped and
        	// the following element is returned instead. In "&(|(b),a)" the call after
        	// PARAMETER_END "b" returns PARAMETER_END "a".
        	if (m_iPreviousType == TYPE_COMMAND_END || m_iPreviousType == TYPE_PARAMETER_END)
        	{
        		m_iPreviousType = TYPE_PARAMETER;
        		m_iPosi++;
        		return nextElement(value);
        	}
        	else
        		m_iPreviousType = TYPE_PARAMETER;
        	
        }
        else
        {
        	// Any other character here means a second word followed after spaces, as in "f(a b)",
        	// which is an error.
        	m_iPreviousType = TYPE_EXCEPTION;
        	return m_iPreviousType;
        }
        m_iPosi++;

        return m_iPreviousType;
    }
}
