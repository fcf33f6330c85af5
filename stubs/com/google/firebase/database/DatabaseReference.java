// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process tree to write to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, append(this.path, path));
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Replaces the node; a model object is stored property by property, null removes it.
    public Task<Void> setValue(Object value) {
        db.write(path, Mapper.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
