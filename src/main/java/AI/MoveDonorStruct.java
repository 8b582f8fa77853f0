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
		if(this.maxUnits < o.maxUnits){
			return 1;
		}
		else{
			return -1;
		}

	}

}
