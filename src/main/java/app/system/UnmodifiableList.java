/*
 * Read-only List that forwards every call to a Collections.unmodifiableList wrapper around the
 * list it is given. Reads such as get, size, contains and iteration see the backing list,
 * including later changes made through other references, because wrap copies nothing. Mutating
 * methods, and mutation through the returned iterators and subList, throw
 * UnsupportedOperationException from the JDK wrapper.
 */
package app.system;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class UnmodifiableList<E> implements List<E>, RandomAccess {
   private final List<E> delegate;

   private UnmodifiableList(List<E> list) {
      // The unmodifiable wrapper is what makes add, set, remove and clear throw. Without it, those
      // forwarding methods would change the caller's list.
      this.delegate = Collections.unmodifiableList(list);
   }

   public static <E> UnmodifiableList<E> wrap(List<E> list) {
      return new UnmodifiableList<E>(list);
   }

   /**
    * Arrays.asList keeps the varargs array as its backing store. A caller that passes an existing
    * array and later writes to it changes this list.
    */
   public static <E> UnmodifiableList<E> of(E... elements) {
      return new UnmodifiableList<E>(Arrays.asList(elements));
   }

   @Override
   public boolean add(E element) {
      // Throws UnsupportedOperationException through the wrapper, as do the other mutators below.
      return this.delegate.add(element);
   }

   @Override
   public boolean addAll(Collection<? extends E> collection) {
      return this.delegate.addAll(collection);
   }

   @Override
   public void clear() {
      this.delegate.clear();
   }

   @Override
   public boolean contains(Object object) {
      return this.delegate.contains(object);
   }

   @Override
   public boolean containsAll(Collection<?> collection) {
      return this.delegate.containsAll(collection);
   }

   @Override
   public boolean equals(Object object) {
      // Compares elements by the List contract, so it equals any list holding the same elements in
      // the same order, not only another UnmodifiableList.
      return this.delegate.equals(object);
   }

   @Override
   public E get(int index) {
      return this.delegate.get(index);
   }

   @Override
   public int hashCode() {
      return this.delegate.hashCode();
   }

   @Override
   public int indexOf(Object object) {
      return this.delegate.indexOf(object);
   }

   @Override
   public boolean isEmpty() {
      return this.delegate.isEmpty();
   }

   @Override
   public Iterator<E> iterator() {
      // Calling remove on this iterator throws as well.
      return this.delegate.iterator();
   }

   @Override
   public int lastIndexOf(Object object) {
      return this.delegate.lastIndexOf(object);
   }

   @Override
   public ListIterator<E> listIterator() {
      return this.delegate.listIterator();
   }

   @Override
   public boolean remove(Object object) {
      return this.delegate.remove(object);
   }

   @Override
   public boolean removeAll(Collection<?> collection) {
      return this.delegate.removeAll(collection);
   }

   @Override
   public boolean retainAll(Collection<?> collection) {
      return this.delegate.retainAll(collection);
   }

   @Override
   public E set(int index, E element) {
      return this.delegate.set(index, element);
   }

   @Override
   public int size() {
      return this.delegate.size();
   }

   @Override
   public List<E> subList(int fromIndex, int toIndex) {
      // The sublist is also unmodifiable and still reads through to the backing list.
      return this.delegate.subList(fromIndex, toIndex);
   }

   @Override
   public Object[] toArray() {
      return this.delegate.toArray();
   }

   @Override
   public void add(int index, E element) {
      this.delegate.add(index, element);
   }

   @Override
   public boolean addAll(int index, Collection<? extends E> collection) {
      return this.delegate.addAll(index, collection);
   }

   @Override
   public ListIterator<E> listIterator(int index) {
      return this.delegate.listIterator(index);
   }

   @Override
   public E remove(int index) {
      return this.delegate.remove(index);
   }

   @Override
   public <T> T[] toArray(T[] array) {
      // Follows the List contract: it fills the given array if that is large enough, and otherwise
      // allocates a new one of the same component type.
      return this.delegate.toArray(array);
   }
}
