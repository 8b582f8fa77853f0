/*
 * Keeps a binary min-heap in an ArrayList, where the children of index i sit at 2i+1 and 2i+2 and
 * its parent at (i-1)/2. add appends an element and moves it up while it is smaller than its
 * parent. removeMin moves the last element to the root and sinks it toward the smaller child.
 * getMin and removeMin return null on an empty heap.
 */
package support;

import java.util.ArrayList;

public class Heap<T extends Comparable<T>> {

    private ArrayList<T> nodes;
    /**
     * Only the list's initial capacity; the heap grows past it.
     */
    private int DEFAULT_CAP = 50;

    public Heap(int initialCap){
        nodes = new ArrayList<>(initialCap);
    }
    public Heap(){
        nodes = new ArrayList<>(DEFAULT_CAP);
    }

    /**
     * Copies the given heap's list, so the two heaps change order independently but share the
     * element objects.
     */
    public Heap(Heap old){
        nodes = new ArrayList<>(((Heap<T>)old).nodes);
    }

    public void add(T node){
        int index = nodes.size();
        nodes.add(node);
        if(index == 0){
            return;
        }
        int parentIndex = parentIndex(index);
        T parent = nodes.get(parentIndex);
        // The comparison is strict, so an element equal to its parent stops there; index != 0 ends
        // the loop at the root before the stale parent is used.
        while( index != 0 && node.compareTo(parent) < 0 ) {
            swap(index, parentIndex);
            node = nodes.get(parentIndex);
            index = parentIndex;
            parentIndex = parentIndex(index);
            if(parentIndex != -1) {
                parent = nodes.get(parentIndex);
            }
        }
    }

    private int parentIndex(int index){
        if(index == 0){
            return -1;
        }
        return (index-1)/2;
    }

    private void swap(int i1, int i2){
        T temp = nodes.get(i1);
        nodes.set(i1, nodes.get(i2));
        nodes.set(i2, temp);
    }

    public boolean isEmpty(){
        return nodes.isEmpty();
    }

    public T getMin(){
        if(isEmpty()){
            return null;
        }
        return nodes.get(0);
    }

    public T removeMin(){
        if(isEmpty()){
            return null;
        }
        T min = nodes.get(0);
        int lastIndex = nodes.size() - 1;
        T last = nodes.get(lastIndex);
        // With one element, last is the minimum itself; after removal the list is empty and min
        // returns driftIndex because child1 is out of range, so the loop never runs.
        nodes.set(0, last);
        nodes.remove(lastIndex);

        int driftIndex = 0;
        int child1 = (driftIndex + 1) * 2 - 1;
        int child2 = (driftIndex + 1) * 2;

        int minIndex = min(driftIndex, child1, child2);
        while(minIndex != driftIndex){
            swap(driftIndex, minIndex);
            driftIndex = minIndex;
            child1 = (driftIndex + 1) * 2 - 1;
            child2 = (driftIndex + 1) * 2;
            minIndex = min(driftIndex, child1, child2);
        }

        return min;
    }

    /**
     * Returns the index of the smallest of a node and whichever children exist; a missing first
     * child means there are no children.
     */
    private int min(int parent, int ch1, int ch2){
        if(ch1 >= nodes.size()){
            return parent;
        }
        if(ch2 >= nodes.size()){
            return min(parent, ch1);
        }
        int minChildIndex = min(ch1, ch2);
        return min(parent, minChildIndex);
    }

    /**
     * Ties return b, so in sift-down a child equal to its parent is still swapped; the loop still
     * ends because the index grows with each step.
     */
    private int min(int a, int b){
        T nodeA = nodes.get(a);
        T nodeB = nodes.get(b);
        int minIndex;
        if(nodeA.compareTo(nodeB) < 0){
            minIndex = a;
        }else{
            minIndex = b;
        }
        return minIndex;
    }





}
