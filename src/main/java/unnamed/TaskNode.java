/*
 * Builds a tree of nodes. Each node keeps children in a list that runs parallel to a list of the
 * keys they were inserted under. Children are matched by their own key field, ignoring case.
 * insert first calls unlink so the new child is not left as an ancestor. When the head flag is
 * set, it also moves the child away from its old parent. unlink detaches a subtree and hands its
 * children up to the grandparent.
 */
package unnamed;

public class TaskNode extends ComparableObject {
   /**
    * Index i of keys is the key for children[i]; insert and remove always change both lists
    * together.
    */
   public final ObjectList2 children;
   public final ObjectList2 keys;
   public boolean headFlag;
   public TaskNode parent;
   public OtString key;

   public TaskNode() {
      this.children = new ObjectList2(TaskNode.class);
      this.keys = new ObjectList2(OtString.class);
   }

   public final void insert(TaskNode child, OtString key) {
      long itemIndex;
      if (child == null) {
         return;
      }
      if (key == null) {
         return;
      }
      this.unlink(child);
      ObjectList2 tmpChildren = this.children;
      ObjectList2 tmpKeys = this.keys;
      int count = tmpChildren.items.size();
      // Drop an existing entry with the same child key and the same key.
      for (itemIndex = 0; itemIndex < count; ++itemIndex) {
         TaskNode tmpChild = (TaskNode)tmpChildren.getAt(itemIndex);
         OtString tmpKey = (OtString)tmpKeys.getAt(itemIndex);
         if (tmpChild == null) continue;
         if (child.key == null) continue;
         if (!child.key.equalsIgnoreCase(tmpChild.key)) continue;
         if (tmpKey == null) continue;
         if (!tmpKey.equalsIgnoreCase(key)) continue;
         tmpChildren.removeAt(itemIndex);
         tmpKeys.removeAt(itemIndex);
         break;
      }
      tmpChildren.addItem(child);
      TaskNode tmpParent = this.parent;
      // The head flag is read from the parent, or from this node at the root. Only when it is set
      // is the child taken from its previous parent and its parent pointer set here.
      boolean tempHead = tmpParent == null ? this.headFlag : tmpParent.headFlag;
      if (tempHead) {
         if (child.parent != null) {
            boolean contains = false;
            ObjectList2 parentChildren = child.parent.children;
            count = parentChildren.items.size();
            for (itemIndex = 0; itemIndex < count; ++itemIndex) {
               TaskNode tmpChild = (TaskNode)parentChildren.getAt(itemIndex);
               if (tmpChild == null) continue;
               if (child.key == null) continue;
               if (!child.key.equalsIgnoreCase(tmpChild.key)) continue;
               contains = true;
               break;
            }
            if (contains) {
               child.parent.remove(child);
            }
         }
         child.parent = this;
      }
      tmpKeys.addItem(new OtString(key));
   }

   /**
    * Removes the first child whose key matches, which need not be the same object, and clears its
    * parent only if it points here. Null keys never match.
    */
   public final void remove(TaskNode child) {
      if (child == null) {
         return;
      }
      ObjectList2 tmpChildren = this.children;
      int count = tmpChildren.items.size();
      for (int i = 0; i < count; ++i) {
         long itemIndex = i;
         TaskNode tmpChild = (TaskNode)tmpChildren.getAt(itemIndex);
         if (tmpChild == null) continue;
         if (child.key == null) continue;
         if (tmpChild.key == null) continue;
         if (!child.key.equalsIgnoreCase(tmpChild.key)) continue;
         if (tmpChild.parent == this) {
            tmpChild.parent = null;
         }
         tmpChildren.removeAt(itemIndex);
         this.keys.removeAt(itemIndex);
         break;
      }
   }

   public final void unlink(TaskNode instance) {
      long itemIndex;
      if (this.parent == null) {
         return;
      }
      // Recurses up the ancestors until one whose parent is instance is found, or the chain ends.
      if (this.parent == instance) {
         TaskNode tmpParent = this.parent.parent;
         this.parent.remove(this);
         ObjectList2 tmpChildren = this.children;
         int count = tmpChildren.items.size();
         // A snapshot is needed because inserting into the grandparent can call remove on this
         // node and shrink the list while it is being read.
         TaskNode[] snapChildren = new TaskNode[count];
         OtString[] snapKeys = new OtString[count];
         for (itemIndex = 0; itemIndex < count; ++itemIndex) {
            snapChildren[(int)itemIndex] = (TaskNode)tmpChildren.getAt(itemIndex);
            snapKeys[(int)itemIndex] = (OtString)this.keys.getAt(itemIndex);
         }
         // Without a grandparent, the children stay attached to this node.
         for (itemIndex = 0; tmpParent != null && itemIndex < count; ++itemIndex) {
            // Children are handed over only when a grandparent exists.
            tmpParent.insert(snapChildren[(int)itemIndex], snapKeys[(int)itemIndex]);
         }
         // Cleared even when remove found no key match and left the pointer set.
         this.parent = null;
      } else {
         this.parent.unlink(instance);
      }
   }
}
