/*
 * Evaluates a nested command expression that ExpParser reads one element at a time, using two
 * stacks: one of command names and one of parameters, where a null entry marks where each open
 * command's arguments begin. When a command closes, its arguments pass through the translators and
 * go to the first executor whose match accepts the name. The result then replaces the null marker,
 * so it becomes an argument of the enclosing command. syntaxCheck walks the same grammar but asks
 * executors to validate rather than run.
 */
package com.vellato.core.strexp;

public class StrExpEngine {
	public StrExpEngine(ITranslator[] translators, IExecutor[] executors){
		m_translators = translators;
		m_executors = executors;
	}

	/**
	 * Works down from index pc-1 and stops at the null marker, so only the innermost command's
	 * arguments change. Each one is replaced in place by the first non-null translate result; a
	 * value that no translator accepts is left as it is.
	 */
	void translateParameters(String[] arrParameters, int pc){
		for(pc--; pc>=0; pc--){
			if(arrParameters[pc] == null) 	return;
			for(int i=0;i<m_translators.length;i++){
				String val = m_translators[i].translate(arrParameters[pc]);
				if(val != null){
					arrParameters[pc] = val;
					break;
				}
			}
		}
	}

	/**
	 * The argument range runs from j to pc-1, where j is the slot just after the nearest null
	 * marker. For example, stack [null, "a", "b"] with pc 3 gives j 1 and range 1..2. With no
	 * arguments the top entry is the marker itself, so j equals pc and the start lies past the
	 * end.
	 */
	String executeCommand(String cmd, String[] arrParameters, int pc) throws Exception{
		for(int i=0;i<m_executors.length;i++){
			if(m_executors[i].match(cmd)){
				int j;
				if(arrParameters[pc-1] == null) j = pc;
				else{
					for(j=pc-1;j>0;j--) if(arrParameters[j-1] == null) break;
				}
				return m_executors[i].execute(cmd, arrParameters, j, pc-1);
			}
		}
		// no executor matched the command name
		throw new ExpExecException(ExpExecException.TYPE_INVALID_COMMAND, cmd, null, 0);
	}

	boolean checkCommandSyntax(String cmd, String[] arrParameters, int pc){
		for(int i=0;i<m_executors.length;i++){
			if(m_executors[i].match(cmd)){
				int j;
				if(arrParameters[pc-1] == null) j = pc;
				else{
					for(j=pc-1;j>0;j--) if(arrParameters[j-1] == null) break;
				}
				return m_executors[i].syntaxCheck(cmd, arrParameters, j, pc-1);
			}
		}
		return false;
	}

	public String execute(String exp) throws ExpFormatException, ExpExecException{
		String[] value = new String[1];
		int posi, type, cc=0, pc=0;
		// Fixed capacities of 200 open commands and 300 stacked entries, markers included; going
		// past them throws ArrayIndexOutOfBoundsException.
		String[] arrCommands = new String[200];
		String[] arrParameters = new String[300];

		ExpParser parser = new ExpParser(exp);
		posi = parser.getPosi();
		type = parser.nextElement(value);
		// the whole expression is a single plain value
		if(type == ExpParser.TYPE_END) return value[0];

		while(true){
			switch(type){
			case ExpParser.TYPE_PARAMETER_END:
				// last parameter, then the command ends
				arrParameters[pc++] = value[0];
			case ExpParser.TYPE_COMMAND_END:
				translateParameters(arrParameters, pc);
				
				String result = null;
				try{
					result = executeCommand(arrCommands[cc-1], arrParameters, pc);
				}catch(ExpExecException e){
					e.m_iPosi = posi;
					throw e;
				}catch(Exception e){
					throw new ExpExecException(ExpExecException.TYPE_OTHER, arrCommands[cc-1], e, posi);
				}
				// A null result cannot be pushed, since null entries on the stack are read as
				// argument markers.
				if(result == null) throw new ExpExecException(ExpExecException.TYPE_INVALID_RESULT, arrCommands[cc-1], null, posi);
				
				// operated successfully, prepare for the next
				for(;pc>=1;pc--) if(arrParameters[pc-1] == null) break;
				// Pops the arguments and overwrites the marker with the result; for example,
				// [null, "x", null, "a"] with pc 4 becomes [null, "x", r] with pc 3.
				arrParameters[pc-1] = result;
				cc--;
				if(cc == 0){
					if(pc != 1) throw new ExpFormatException("", posi);
					
					posi = parser.getPosi();
					if(parser.nextElement(value) != ExpParser.TYPE_END) throw new ExpFormatException("", posi);
					return arrParameters[0];
				}
				break;
			case ExpParser.TYPE_PARAMETER:
				arrParameters[pc++] = value[0];
				break;
			case ExpParser.TYPE_COMMAND:
				// a command starts; null marks where its parameters begin
				arrCommands[cc++] = value[0];
				arrParameters[pc++] = null;
				break;
			case ExpParser.TYPE_END:
				throw new ExpFormatException("", posi);
			case ExpParser.TYPE_EXCEPTION:
				throw new ExpFormatException("", parser.getPosi());
			}
			posi = parser.getPosi();
			type = parser.nextElement(value);
		}
	}

	/**
	 * Mirrors execute without running anything: translators are not applied, and each command's
	 * result becomes an empty-string placeholder, so the enclosing command still sees one argument
	 * in that slot.
	 */
	public void syntaxCheck(String exp) throws ExpFormatException{
		String[] arrCommands = new String[200];
		String[] arrParameters = new String[300];
		String[] value = new String[1];
		int type, posi;
		int cc=0, pc=0;

		ExpParser parser = new ExpParser(exp);
		while(true){
			posi = parser.getPosi();
			type = parser.nextElement(value);
			switch(type){
			case ExpParser.TYPE_PARAMETER_END:
				arrParameters[pc++] = value[0];
			case ExpParser.TYPE_COMMAND_END:

				if(!checkCommandSyntax(arrCommands[cc-1], arrParameters, pc)) throw new ExpFormatException("", parser.getPosi());

				// operated successfully, prepare for the next
				for(;pc>=1;pc--) if(arrParameters[pc-1] == null) break;
				// Empty string rather than null, so the slot is not mistaken for a marker.
				arrParameters[pc-1] = "";
				cc--;
				if(cc == 0){
					if(pc != 1) throw new ExpFormatException("", posi);
					posi = parser.getPosi();
					if(parser.nextElement(value) != ExpParser.TYPE_END) throw new ExpFormatException("", posi);
					return;
				}
				break;
			case ExpParser.TYPE_PARAMETER:
				arrParameters[pc++] = value[0];
				break;
			case ExpParser.TYPE_COMMAND:
				arrCommands[cc++] = value[0];
				arrParameters[pc++] = null;
				break;
			case ExpParser.TYPE_END:
				// the whole expression is a single plain value, as execute accepts it
				if(cc == 0) return;
				throw new ExpFormatException("", posi);
			case ExpParser.TYPE_EXCEPTION:
				throw new ExpFormatException("", parser.getPosi());
			}
		}
	}

	ITranslator[] m_translators;
	IExecutor[] m_executors;
}
