/*
 * Parses a flag expression into a FlagMatchUnit tree and tests flag collections against it. Simple
 * forms are tokenized directly. Nested forms such as "&(a,|(b,c))" are built from ExpParser
 * elements with two stacks, one for pending operators and one for collected operands. The finished
 * tree is kept in root for match and equals.
 */
package com.vellato.core.strexp;

import java.util.Collection;
import java.util.StringTokenizer;

public class FlagMatcher
{
    FlagMatchUnit root;
    
    public FlagMatcher(String expression) throws ExpFormatException
    {
        expression = expression.trim();
        if (expression.length() == 0)
            throw new ExpFormatException("Invalid expression.", 0);
        
        {
            char c = expression.charAt(0);
            if (c!='&' && c!='!' && c!='|')
            {
                // Without a leading operator the expression is a list of flags separated by spaces
                // or commas and matched with OR: "a, b c" gives OR over a, b and c. Tokens are not
                // parsed further, so "a,&(b)" is just the two flags "a" and "&(b)".
                StringTokenizer st = new StringTokenizer(expression, " ,");
                String[] flags = new String[st.countTokens()];
                for(int i=0; i<flags.length; i++)
                    flags[i] = st.nextToken();
                root = new FlagMatchUnit(FlagMatchType.OR, flags);
                return;
            }
            
            if (c=='!' || c=='&' || c=='|')
            {
                // An operator not followed by "(" applies to the flat list after it: "!a b" means
                // neither a nor b, and a lone "&" builds an AND with no flags, which matches
                // everything.
                String s = expression.substring(1).trim();
                if (!s.startsWith("("))
                {
                    StringTokenizer st = new StringTokenizer(s, " ,");
                    String[] flags = new String[st.countTokens()];
                    for(int i=0; i<flags.length; i++)
                        flags[i] = st.nextToken();
                    root = new FlagMatchUnit(c=='!' ? FlagMatchType.NOT : (c=='&' ? FlagMatchType.AND : FlagMatchType.OR), flags);
                    return;
                }
            }
        }

        String[] value = new String[1];
        int cc = 0, pc = 0;
        ExpParser parser = new ExpParser(expression);
        int posi = parser.getPosi();
        int type = parser.nextElement(value);
        if (type == ExpParser.TYPE_END)
            throw new ExpFormatException("Invalid expression.", 0);

        // The operator stack is indexed by cc and the operand stack by pc. A null on the operand
        // stack marks where each open command's operands begin. More than 200 open commands or 300
        // stacked entries overflows these arrays.
        FlagMatchType[] arrMatchTypes = new FlagMatchType[200];
        Object[]        arrParameters = new Object[300];

        while(true)
        {
            
            switch(type)
            {
            // A parser error reports the parser's position; input ending early reports the
            // position before the failing element.
            case ExpParser.TYPE_EXCEPTION:
                throw new ExpFormatException("", parser.getPosi());
            case ExpParser.TYPE_END:
                throw new ExpFormatException("", posi);
            case ExpParser.TYPE_COMMAND:
                // Only the names "!", "|" and "&" are accepted; any other name fails with position
                // 0.
                if (value[0].equals("!"))
                    arrMatchTypes[cc++] = FlagMatchType.NOT;
                else if (value[0].equals("|"))
                    arrMatchTypes[cc++] = FlagMatchType.OR;
                else if (value[0].equals("&"))
                    arrMatchTypes[cc++] = FlagMatchType.AND;
                else
                    throw new ExpFormatException("Invalid expression.", 0);
                arrParameters[pc++] = null;
                break;
                    
            case ExpParser.TYPE_COMMAND_END:
            case ExpParser.TYPE_PARAMETER_END:
                if (type == ExpParser.TYPE_PARAMETER_END)
                    arrParameters[pc++] = value[0];
                
                int flagcount = 0, mucount = 0, i;
                // The first walk down to the nearest null marker sizes the arrays and the second
                // fills them. Operands are taken top first, so the flags end up in reverse of
                // their written order.
                for(i=pc-1; i>=0 && arrParameters[i]!=null; i--)
                {
                    if (arrParameters[i] instanceof FlagMatchUnit)
                        mucount++;
                    else
                        flagcount++;
                }
                String[]         flags = new String[flagcount];
                FlagMatchUnit[] mus = new FlagMatchUnit[mucount];
                int fi=0, mi=0;
                for(i=pc-1; i>=0 && arrParameters[i]!=null; i--)
                {
                    if (arrParameters[i] instanceof FlagMatchUnit)
                        mus[mi++] = (FlagMatchUnit)arrParameters[i];
                    else
                        flags[fi++] = (String)arrParameters[i];
                }
                // The finished unit replaces the marker and the stack is cut just above it, so it
                // becomes one operand of the enclosing command.
                arrParameters[i] = new FlagMatchUnit(arrMatchTypes[--cc], flags, mus);
                pc = i + 1;

                // Once the outermost command is closed, exactly one unit must remain and nothing
                // may follow. For "&(a,|(b,c))", closing | turns [null,a,null,b,c] into
                // [null,a,OR{c,b}], then closing & yields AND with flag a and that OR as its
                // child.
                if (cc == 0)
                {
                    if (pc != 1)
                        throw new ExpFormatException("", posi);
                    posi = parser.getPosi();
                    type = parser.nextElement(value);
                    if (type != ExpParser.TYPE_END)
                        throw new ExpFormatException("", posi);
                    else
                    {
                        root = (FlagMatchUnit)arrParameters[0];
                        return;
                    }
                }
                break;
            case ExpParser.TYPE_PARAMETER:
                arrParameters[pc++] = value[0];
            }

            posi = parser.getPosi();
            type = parser.nextElement(value);
        }
    }
    
    public boolean match(Collection<String> flags)
    {
        return root.match(flags);
    }
    
    public boolean equals(FlagMatcher obj)
    {
        return root.equals(obj.root);
    }
}
