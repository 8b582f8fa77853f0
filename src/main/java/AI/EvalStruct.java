/*
 * Holds a vector of double evaluation values and combines such vectors. max picks the better of
 * two vectors on one index, minus and multByConst build new arrays, and sumAndMultStructs
 * accumulates into its first argument. defaultEval fills a vector with negative infinity as the
 * starting value for max. Equality and hashing follow the array contents.
 */
package AI;

import java.util.Arrays;

@SuppressWarnings("javadoc")
public class EvalStruct {
	private double[] values;
	
	public EvalStruct(double[] val){
		// The array is stored as given, not copied, so later changes to it show through.
		values = val;
	}
	
	public static EvalStruct max(EvalStruct a, EvalStruct b, int index){
		EvalStruct max;
		double[] valuesA = a.values;
		double[] valuesB = b.values;
		
		if(valuesA[index] > valuesB[index]){
			max = a;
		}
		else if(valuesA[index] < valuesB[index]){
			max = b;
		}
		else{//if is the same in this attribute than compare other
			// On a tie the vector with the smaller sum of the other entries wins: index 0, a =
			// [3,1,2], b = [3,0,1] gives sums 3 and 1, so b is returned; equal sums also return b.
			double sumA = sumWithoutIndex(valuesA, index);
			double sumB = sumWithoutIndex(valuesB, index);
			if(sumA < sumB){
				max = a;
			}
			else{
				max = b;
			}
		}
		return max;
	}
	private static double sumWithoutIndex(double[] vals, int index){
		double res = 0;
		for(int i = 0; i < vals.length; i++){
			if(i != index){
				res += vals[i];
			}
		}
		return res;
	}
	
	public static EvalStruct defaultEval(int itemsCount){
		double[] vals = new double[itemsCount];
		for(int i = 0; i < vals.length; i++){
			// Any vector with a finite value at the compared index beats this default in max.
			vals[i] = Double.NEGATIVE_INFINITY;
		}
		return new EvalStruct(vals);
	}
	
	public double[] getValues() {
		return values;
	}
	
	public void setValues(double[] vals){
		values = vals;
	}
	
	public void print(){
		for(int i = 0; i < values.length; i++){
			System.out.print(values[i]+ "  ");
		}
		System.out.println();
	}
	
	public static EvalStruct minus(EvalStruct former){
		double[] vals = former.getValues();
		double[] outVals = new double[vals.length];
		for(int i = 0; i < vals.length; i++){
			outVals[i] = -vals[i];
		}
		return new EvalStruct(outVals);
	}
	
	
	public static EvalStruct multByConst(EvalStruct former, double constant){
		double[] vals = former.getValues();
		double[] outVals = new double[vals.length];
		for(int i = 0; i < vals.length; i++){
			outVals[i] = vals[i] * constant;
		}
		return new EvalStruct(outVals);
	}
	
	public static EvalStruct sumAndMultStructs(EvalStruct es1, EvalStruct es2, double p2, boolean winner){
		double[] vals1 = es1.getValues();
		double[] vals2 = es2.getValues();
		// Changes es1's array in place and returns es1 itself; for example, [1,2] plus [4,6] × 0.5
		// gives [3,5].
		for(int i = 0; i < vals1.length; i++){
			vals1[i] += vals2[i] * p2;
		}
		
		es1.setValues(vals1);
		return es1;
	}
	
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
		
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final EvalStruct other = (EvalStruct) obj;
		if (!Arrays.equals(this.values, other.values)) {
			return false;
		}
		return true;
	}
}
