/*
 * Holds one planned move from an origin to a destination with the troops it needs; ordering by
 * troops, then destination, makes a min-heap yield the cheapest plan first.
 */
package AI;

public class ReinforceStruct implements Comparable<ReinforceStruct>
{
	int origin;
	int destination;
	int troops;

	public ReinforceStruct(int o, int d, int t) 
	{
		this.origin = o;
		this.destination = d;
		this.troops = t;
	}


	@Override
	public int compareTo(ReinforceStruct o)
	{
		// Fewer troops sort first; equal troops fall back to the destination index.
		if (this.troops > o.troops)
			return 1;
		if (this.troops < o.troops)
			return -1;

		//it does not matter what is there now
		if( this.destination > o.destination)
			return 1;
		else if(this.destination == o.destination)
			return 0;
		else
			return -1;
	}

	//FOR DUBUG
	public void print()
	{
		System.out.println("O: " + this.origin + " D: " + this.destination + " T: " + this.troops);
	}
}
