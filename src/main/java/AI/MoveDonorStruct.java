/*
 * Pairs a donor territory index with the most units it can give, ordered so that donors with more
 * units compare as smaller and come first.
 */
package AI;

@SuppressWarnings("javadoc")
public class MoveDonorStruct implements Comparable<MoveDonorStruct>{

	int donorIndex;
	int maxUnits;

	public MoveDonorStruct(int donorI, int max){
		donorIndex = donorI;
		maxUnits = max;
	}

	@Override
	public int compareTo(MoveDonorStruct o) {
		return Integer.compare(o.maxUnits, this.maxUnits);

	}

}
