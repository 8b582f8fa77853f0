/*
 * Holds a player's name, type and colour index from construction.
 */
package risk;

public class playerStruct{
	
		public String name;
		public int type;
		public int colIndex;
		public playerStruct(String n, int t,int colI){
			name=n;
			type=t;
			colIndex=colI;
		}
	}
