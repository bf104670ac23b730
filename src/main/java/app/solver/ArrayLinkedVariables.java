/*
 * Stores one row's coefficients as a singly linked list threaded through three parallel arrays
 * (variable id, next slot, value). The list is kept in ascending variable-id order, because add
 * and addOrUpdate link each new entry after the last entry with a smaller id. A free slot is found
 * in four steps: append at tail + 1 until the array end, then reuse the slot last freed by a
 * removal (held in tail), then scan for slots marked -1, and finally double the arrays. Every
 * traversal starts at head and stops at -1 or after currentSize steps. Inserts and removals also
 * update the variable's usage count and its record of the owning row.
 */
package app.solver;

import java.util.Arrays;

/**
 * Row variables kept as a linked list inside parallel arrays:
 * variable ids, next-entry links and values.
 */
public class ArrayLinkedVariables implements Row.RowVariables {
    /**
     * Magnitude below which addOrUpdate treats an added amount or a resulting sum as zero. It is
     * static, so all instances share it.
     */
    private static float epsilon = 0.001f;
    /**
     * Row passed to Variable.addToRow and removeFromRow whenever an entry is linked or unlinked.
     */
    private final Row owner;
    /**
     * Resolves a stored id back to its Variable through indexedVariables; getVariable, clear and
     * toString use it.
     */
    protected final VariableCache variables;
    /**
     * Number of linked entries; it also caps every traversal at this many steps.
     */
    int currentSize = 0;
    /**
     * Current capacity of the three arrays, starting at 8 and doubled each time they are full.
     */
    private int ROW_SIZE = 8;
    private Variable candidate = null;
    /**
     * Slot i holds a variable id, arrayNextIndices[i] the next slot in the list (-1 ends it) and
     * arrayValues[i] the coefficient. A removed slot has id -1, while slots never used keep the
     * default 0.
     */
    private int[] arrayIndices = new int[ROW_SIZE];
    private int[] arrayNextIndices = new int[ROW_SIZE];
    private float[] arrayValues = new float[ROW_SIZE];
    /**
     * head is the first slot of the list, or -1 when empty. tail is the last slot appended while
     * the array fills in order; once used is set, it instead holds the slot most recently freed,
     * ready for reuse.
     */
    private int head = -1;
    private int tail = -1;

    //Indicate if the current array cannot accept more values
    private boolean used = false;

    ArrayLinkedVariables(Row row, VariableCache variables) {
        this.owner = row;
        this.variables = variables;
    }

    /**
     * Set the value of a variable in this row
     *
     * @param var         the variable to add
     * @param value       its value
     */
    @Override
    public final void add(Variable var, float value) {
        // A zero coefficient means no entry, so the variable is removed and detached from the
        // owning row.
        if (value == 0) {
            remove(var, true);
            return;
        }
        // Empty list: the entry goes in slot 0 and forms the whole list.
        if (head == -1) {

            // first entry ever in the array
            head = 0;
            arrayValues[head] = value;
            arrayIndices[head] = var.id;
            arrayNextIndices[head] = -1;
            var.usageInRowCount++;
            var.addToRow(owner);
            currentSize++;
            {
                if (!used) {
                    tail++;
                }

                if (tail >= arrayIndices.length) {
                    used = true;
                    tail = arrayIndices.length - 1;
                }
            }
            return;
        }
        {
            // check if we're updating an existing variable
            int current = head;
            int counter = 0;
            int previous = -1;
            // Walks the sorted list. An existing entry has its value overwritten, not summed, and
            // keeps its usage count. previous ends as the last entry with a smaller id, which is
            // the node to link after.
            while (current != -1 && counter < currentSize) {
                if (arrayIndices[current] == var.id) {
                    // yes, found
                    arrayValues[current] = value;
                    return;
                }

                if (arrayIndices[current] < var.id) {
                    previous = current;
                }
                current = arrayNextIndices[current];
                counter++;
            }
            // just add, insert at the 'tail' entry which is either empty or one after the end
            int insert = tail + 1;
            // Once appending has reached the array end, tail points at the slot freed by the
            // latest remove; if that slot has been refilled since, the code falls through to the
            // scan.
            if (used) {
                // insert only if empty, otherwise we need to find a free slot
                insert = tail;
                if (arrayIndices[tail] != -1) {
                    insert = arrayIndices.length;
                }
            }

            // Scans for a slot marked -1 by remove; the scan is skipped when every slot holds a
            // live entry.
            if (insert >= arrayIndices.length) {
                if (currentSize < arrayIndices.length) {
                    // let's find a blank spot
                    for (int i = 0; i < arrayIndices.length; i++) {
                        if (arrayIndices[i] == -1) {
                            insert = i;
                            break;
                        }
                    }
                }
            }

            // Worked case: with 8 slots all live, insert becomes 8, capacity grows to 16 and tail
            // is set to 7. tail then advances to 8 below, so appending resumes at slot 9 next
            // time.
            if (insert >= arrayIndices.length) {
                // array full, increase capacity
                insert = arrayIndices.length;
                ROW_SIZE *= 2;
                used = false;
                tail = insert - 1;
                arrayValues = Arrays.copyOf(arrayValues, ROW_SIZE);
                arrayIndices = Arrays.copyOf(arrayIndices, ROW_SIZE);
                arrayNextIndices = Arrays.copyOf(arrayNextIndices, ROW_SIZE);
            }

            arrayIndices[insert] = var.id;
            arrayValues[insert] = value;
            // Links after the predecessor found above, or at the front when every existing id is
            // larger.
            if (previous != -1) {

                arrayNextIndices[insert] = arrayNextIndices[previous];
                arrayNextIndices[previous] = insert;
            } else {
                arrayNextIndices[insert] = head;
                head = insert;
            }
            var.usageInRowCount++;
            var.addToRow(owner);
            currentSize++;
            if (!used) {
                tail++;
            }
            // used is set when all slots are live or appending has reached the last slot; this
            // switches later inserts to slot reuse and scanning.
            if (currentSize >= arrayIndices.length) {
                used = true;
            }
            if (tail >= arrayIndices.length) {// no more room at the end of the array
                used = true;
                tail = arrayIndices.length - 1;
            }
        }

    }

    @Override
    public int size() {
        return currentSize;
    }

    @Override
    public Variable getVariable(int index) {

        // Finds the index-th entry in list order (ascending id) by walking from head, so the cost
        // grows with index. An out-of-range index returns null.
        int current = head;

        int counter = 0;
        while (current != -1 && counter < currentSize) {
            if (counter == index) {
                return variables.indexedVariables[arrayIndices[current]];
            }
            current = arrayNextIndices[current];
            counter++;
        }
        return null;
    }

    @Override
    public final void clear() {

        // Detaches this row from each listed variable, then empties the list. Slot contents stay
        // in place and are overwritten by later inserts.
        int current = head;
        int counter = 0;
        while (current != -1 && counter < currentSize) {
            Variable var = variables.indexedVariables[arrayIndices[current]];
            if (var != null) {
                var.removeFromRow(owner);
            }
            current = arrayNextIndices[current];
            counter++;
        }
        head = -1;
        tail = -1;
        used = false;
        currentSize = 0;
    }

    @Override
    public final float remove(Variable var, boolean removeFromDefinition) {
        // Returns the removed coefficient, or 0 when the variable is absent or the list is empty.
        // The slot is marked -1 so the free-slot scan can reuse it.
        if (candidate == var) {
            candidate = null;
        }
        int current = head;
        int counter = 0;
        int previous = -1;

        if (current == -1) {
            return 0;
        }

        while (current != -1 && counter < currentSize) {
            if (arrayIndices[current] == var.id) {
                // Unlinking the head just advances head; otherwise the predecessor is made to skip
                // the removed slot.
                if (current == head) {
                    head = arrayNextIndices[current];
                } else {
                    arrayNextIndices[previous] = arrayNextIndices[current];
                }

                // removeFromDefinition only controls the row link; the usage count and size drop
                // either way.
                if (removeFromDefinition) {
                    var.removeFromRow(owner);
                }
                var.usageInRowCount--;
                currentSize--;
                arrayIndices[current] = -1;
                // Once appending is over, the freed slot becomes the next insertion target through
                // tail.
                if (used) {
                    tail = current;
                }
                return arrayValues[current];
            }
            previous = current;
            current = arrayNextIndices[current];
            counter++;
        }
        return 0;
    }

    @Override
    public boolean contains(Variable variable) {
        // Linear search by id; an empty list answers false at once.
        int current = head;
        if (current == -1) {
            return false;
        }
        int counter = 0;

        while (current != -1 && counter < currentSize) {
            if (arrayIndices[current] == variable.id) {
                return true;
            }

            current = arrayNextIndices[current];
            counter++;
        }
        return false;
    }

    /**
     * Invert values
     */
    @Override
    public void invert() {
        // Negates every coefficient in place, so 2 becomes -2.
        int current = head;

        int counter = 0;
        while (current != -1 && counter < currentSize) {
            arrayValues[current] *= -1;
            current = arrayNextIndices[current];
            counter++;
        }
    }

    @Override
    public float getAt(int index) {

        // Value of the index-th entry in list order, matching getVariable(index); an out-of-range
        // index gives 0.
        int current = head;

        int counter = 0;
        while (current != -1 && counter < currentSize) {
            if (counter == index) {
                return arrayValues[current];
            }
            current = arrayNextIndices[current];
            counter++;
        }
        return 0;
    }

    /**
     * Add a new value to a specific variable
     *
     * @param var                  - variable to set/update
     * @param value                - amount added to the variable's value
     * @param removeFromDefinition - whether to detach this row from the variable when its entry drops to zero
     */
    @Override
    public void addOrUpdate(Variable var, float value, boolean removeFromDefinition) {
        // Amounts within ±0.001 are ignored entirely, so adding 0.0005 leaves the row unchanged.
        if (value > -epsilon && value < epsilon) { // technically should be == to 0, but added epsilon
            return;
        }

        if (head == -1) {
            head = 0;
            arrayValues[head] = value;
            arrayIndices[head] = var.id;
            arrayNextIndices[head] = -1;
            var.usageInRowCount++;
            var.addToRow(owner);
            currentSize++;
            if (!used) {
                tail++;
            }

            if (tail >= arrayIndices.length) {
                used = true;
                tail = arrayIndices.length - 1;
            }
            return;
        }

        {
            // check if we're updating an existing variable
            int current = head;
            int counter = 0;
            int previous = -1;
            while (current != -1 && counter < currentSize) {
                if (arrayIndices[current] == var.id) {
                    // yes, found
                    float amount = arrayValues[current] + value;
                    if (amount > -epsilon && amount < epsilon) {
                        amount = 0;
                    }
                    arrayValues[current] = amount;
                    if (amount == 0) {
                        if (current == head) {
                            head = arrayNextIndices[current];
                        } else {
                            arrayNextIndices[previous] = arrayNextIndices[current];
                        }
                        if (removeFromDefinition) {
                            var.removeFromRow(owner);
                        }
                        if (used) {
                            tail = current;
                        }
                        var.usageInRowCount--;
                        currentSize--;
                    }
                    return;
                }

                if (arrayIndices[current] < var.id) {
                    previous = current;
                }
                current = arrayNextIndices[current];
                counter++;
            }
            // just add, insert at the 'tail' entry which is either empty or one after the end
            int insert = tail + 1;
            // Slot choice and growth follow the same steps as in add.
            if (used) {
                // insert only if empty, otherwise we need to find a free slot
                insert = tail;
                if (arrayIndices[tail] != -1) {
                    insert = arrayIndices.length;
                }
            }

            if (insert >= arrayIndices.length) {
                if (currentSize < arrayIndices.length) {
                    // let's find a blank spot
                    for (int i = 0; i < arrayIndices.length; i++) {
                        if (arrayIndices[i] == -1) {
                            insert = i;
                            break;
                        }
                    }
                }
            }

            if (insert >= arrayIndices.length) {
                // array full, increase capacity
                insert = arrayIndices.length;
                ROW_SIZE *= 2;
                used = false;
                tail = insert - 1;
                arrayValues = Arrays.copyOf(arrayValues, ROW_SIZE);
                arrayIndices = Arrays.copyOf(arrayIndices, ROW_SIZE);
                arrayNextIndices = Arrays.copyOf(arrayNextIndices, ROW_SIZE);
            }

            arrayIndices[insert] = var.id;
            arrayValues[insert] = value;
            if (previous != -1) {

                arrayNextIndices[insert] = arrayNextIndices[previous];
                arrayNextIndices[previous] = insert;
            } else {
                arrayNextIndices[insert] = head;
                head = insert;
            }
            var.usageInRowCount++;
            var.addToRow(owner);
            currentSize++;
            if (!used) {
                tail++;
            }

            // Unlike add, used is set here only when appending has passed the array end, not when
            // every slot is live.
            if (tail >= arrayIndices.length) {
                used = true;
                if (tail >= arrayIndices.length) {// no more room at the end of the array
                    tail = arrayIndices.length - 1;
                }
            }
        }


    }

    @Override
    public final float getValue(Variable var) {
        // Coefficient of var in this row, or 0 when it has no entry.
        int current = head;
        int counter = 0;
        while (current != -1 && counter < currentSize) {
            if (arrayIndices[current] == var.id) {
                return arrayValues[current];
            }
            current = arrayNextIndices[current];
            counter++;
        }
        return 0;
    }

    @Override
    public float substitute(Row variableToReplace, boolean removeFromDefinition) {
        // Replaces the row's variable by its definition. Its coefficient c is removed, and each
        // definition term d on v adds c·d to v. Example: x with coefficient 2 and definition 3y −
        // z adds 6 to y and −2 to z, then returns 2. If x is absent, c is 0 and every addition is
        // ignored.
        float value = getValue(variableToReplace.variable);
        remove(variableToReplace.variable, removeFromDefinition);

        Row.RowVariables definitionVariables = variableToReplace.variables;
        int definitionCurrentSize = definitionVariables.size();
        for (int j = 0; j < definitionCurrentSize; j++) {

            Variable definitionVariable = definitionVariables.getVariable(j);
            float definitionValue = definitionVariables.getValue(definitionVariable);
            addOrUpdate(definitionVariable, definitionValue * value, removeFromDefinition);
        }
        return value;
    }

    @Override
    public void divideByAmount(float amount) {
        // Divides every coefficient in place; float division by 0 yields infinities or NaN rather
        // than an exception.
        int current = head;

        int counter = 0;
        while (current != -1 && counter < currentSize) {
            arrayValues[current] /= amount;
            current = arrayNextIndices[current];
            counter++;
        }
    }

    @Override
    public String toString() {
        // Lists the entries in list order as " -> value : variable", appending each to a growing
        // string.
        String result = "";
        {

            int current = head;
            int counter = 0;
            while (current != -1 && counter < currentSize) {
                result += " -> ";
                result += arrayValues[current];
                result += " : ";
                result += variables.indexedVariables[arrayIndices[current]];
                current = arrayNextIndices[current];
                counter++;
            }
        }
        return result;
    }

}
