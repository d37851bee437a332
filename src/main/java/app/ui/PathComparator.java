/*
 * Comparator with two modes chosen by variant. Variant 0 orders JSON entries by the length of
 * their path array, and any other value orders EvalLine objects by multipv. Equal lengths or equal
 * multipv values compare as 0, so a stable sort keeps such entries in their input order.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.EmptyList;

public final class PathComparator implements Comparator {
    public final int variant;

    public PathComparator(int variant) {
        this.variant = variant;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                // Orders by path length; a path with a negative index counts as empty.
                JSONArray firstArray = ((JSONObject) obj).optJSONArray("path");
                List firstPath = EmptyList.INSTANCE;
                if (firstArray != null) {
                    ArrayList indices = new ArrayList();
                    int length = firstArray.length();
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            firstPath = indices;
                            break;
                        }
                        // optInt returns -1 for an entry that is not a number, so such an entry
                        // also stops parsing, and the whole path counts as empty. Example: [0, 2,
                        // 1] has length 3, while [0, -1, 2] and [0, "x"] both count as 0.
                        int index = firstArray.optInt(i, -1);
                        if (index < 0) {
                            break;
                        }
                        indices.add(Integer.valueOf(index));
                        i++;
                    }
                }
                Integer firstSize = Integer.valueOf(firstPath.size());
                // The second path is parsed with exactly the same rules.
                JSONArray secondArray = ((JSONObject) obj2).optJSONArray("path");
                List secondPath = EmptyList.INSTANCE;
                if (secondArray != null) {
                    ArrayList indices = new ArrayList();
                    int length = secondArray.length();
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            secondPath = indices;
                            break;
                        }
                        int index = secondArray.optInt(i, -1);
                        if (index < 0) {
                            break;
                        }
                        indices.add(Integer.valueOf(index));
                        i++;
                    }
                }
                Integer secondSize = Integer.valueOf(secondPath.size());
                // Only the sizes are compared, not the index values, so [0] and [5] compare as
                // equal.
                return firstSize == secondSize ? 0 : firstSize.compareTo(secondSize);
            }
            default: {
                // Orders lines by multipv, ascending: 1 before 2 before 3.
                Integer multipv = ((EvalLine) obj).multipv;
                Integer otherMultipv = ((EvalLine) obj2).multipv;
                return multipv == otherMultipv ? 0 : multipv.compareTo(otherMultipv);
            }
        }
    }
}
