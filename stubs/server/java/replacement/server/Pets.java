/*
 * Keeps, per server, an in-memory pet store: a fixed catalogue of races, breeds, foods and event
 * kinds built in the constructor, plus the users' pets, their timeline records, hidden record keys
 * and care reminders keyed "petId:type". of() hands out one instance per server from a weak map,
 * and every public method synchronizes on that instance. tick() gives strictly increasing creation
 * times even when two pets are added in the same millisecond. remove() drops a pet together with
 * its records and reminders, and finish() moves a reminder's next time one interval past the time
 * it was done.
 */
package replacement.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): the pets users added, their timeline events, the care
 * reminders set for them, and the catalogue of races, breeds, foods and record events the server
 * offers. In memory, one per server.
 */
public class Pets {
    public static final int RACE_DOG = 1;
    public static final int RACE_CAT = 2;

    static final long DAY = 24 * 60 * 60 * 1000L;

    public static class Race {
        public final int id;
        public final String name;
        public final int petLife;

        Race(int id, String name, int petLife) {
            this.id = id;
            this.name = name;
            this.petLife = petLife;
        }
    }

    public static class Breed {
        public final long id;
        public final int raceId;
        public final String name;
        public final boolean hot;

        Breed(long id, int raceId, String name, boolean hot) {
            this.id = id;
            this.raceId = raceId;
            this.name = name;
            this.hot = hot;
        }
    }

    public static class Food {
        public final long id;
        public final int raceId;
        public final String name;
        public final String brand;
        public final String origin;
        public final String content;

        Food(long id, int raceId, String name, String brand, String origin, String content) {
            this.id = id;
            this.raceId = raceId;
            this.name = name;
            this.brand = brand;
            this.origin = origin;
            this.content = content;
        }
    }

    /** A kind of timeline event; noticeType is the reminder it fulfils, 0 for none. */
    public static class Event {
        public final long id;
        public final String group;
        public final String name;
        public final String color;
        public final int noticeType;

        Event(long id, String group, String name, String color, int noticeType) {
            this.id = id;
            this.group = group;
            this.name = name;
            this.color = color;
            this.noticeType = noticeType;
        }
    }

    public static class Pet {
        public final long id;
        public final long uid;
        public final long createTime;
        public String name = "";
        public String icon = "";
        public int gender;
        public long breedId;
        public long birthday;
        public long goHomeTime;
        public int sterilization;
        public int weight;
        public long foodId;

        Pet(long id, long uid, long createTime) {
            this.id = id;
            this.uid = uid;
            this.createTime = createTime;
        }
    }

    /** One event record on a pet's timeline. */
    public static class Record {
        public final long id;
        public final long petId;
        public final long eventId;
        public final long time;

        Record(long id, long petId, long eventId, long time) {
            this.id = id;
            this.petId = petId;
            this.eventId = eventId;
            this.time = time;
        }
    }

    /** A care reminder of one type for one pet. */
    public static class Notice {
        public final long petId;
        public final int type;
        public boolean open;
        public long lastTime;
        public long nextTime;
        public int noticeDay;
        public int immuneStage;
        public int immuneBrand;
        /** Times the reminder was done, oldest first. */
        public final List<Long> finished = new ArrayList<Long>();

        Notice(long petId, int type) {
            this.petId = petId;
            this.type = type;
        }

        /** The repeat interval: the one the user set (last to next), else the type's own. */
        public long interval() {
            if (lastTime > 0 && nextTime > lastTime) {
                return nextTime - lastTime;
            }
            return defaultInterval(type);
        }
    }

    /** Default repeat of each reminder type (PetNoticeBean.NOTICE_TYPE_*), in days. */
    static long defaultInterval(int type) {
        int[] days = {30, 365, 90, 30, 7, 365, 14, 14, 60, 7, 7, 3};
        return (type > 0 && type < days.length ? days[type] : days[0]) * DAY;
    }

    private static final Map<ReplacementServer, Pets> PETS = new WeakHashMap<ReplacementServer, Pets>();

    private final List<Race> races = new ArrayList<Race>();
    private final List<Breed> breeds = new ArrayList<Breed>();
    private final List<Food> foods = new ArrayList<Food>();
    private final List<Event> events = new ArrayList<Event>();
    private final Map<Long, Pet> pets = new LinkedHashMap<Long, Pet>();
    private final List<Record> records = new ArrayList<Record>();
    private final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
    /** "petId:type:targetId" of feed and walk records taken off a pet's timeline. */
    private final Set<String> hiddenRecords = new HashSet<String>();
    private long nextPetId = 1;
    private long nextRecordId = 1;
    private long lastTime;

    public static Pets of(ReplacementServer server) {
        synchronized (PETS) {
            Pets p = PETS.get(server);
            if (p == null) {
                p = new Pets();
                PETS.put(server, p);
            }
            return p;
        }
    }

    Pets() {
        races.add(new Race(RACE_DOG, "Dog", 13));
        races.add(new Race(RACE_CAT, "Cat", 15));
        String[] dogs = {"Akita", "Beagle", "Border Collie", "Chihuahua", "Corgi", "Golden Retriever", "Husky",
                "Labrador", "Poodle", "Pug", "Samoyed", "Shiba Inu", "Mixed breed"};
        String[] cats = {"Abyssinian", "American Shorthair", "Bengal", "British Shorthair", "Maine Coon",
                "Persian", "Ragdoll", "Scottish Fold", "Siamese", "Sphynx", "Mixed breed"};
        long id = 1;
        for (String name : dogs) {
            breeds.add(new Breed(id++, RACE_DOG, name, name.equals("Corgi") || name.equals("Golden Retriever")
                    || name.equals("Husky") || name.equals("Poodle") || name.equals("Shiba Inu")));
        }
        for (String name : cats) {
            breeds.add(new Breed(id++, RACE_CAT, name, name.equals("British Shorthair") || name.equals("Ragdoll")
                    || name.equals("Persian") || name.equals("American Shorthair")));
        }
        foods.add(new Food(1, RACE_DOG, "Adult Dog Chicken", "Farmwell", "Local", "Chicken and rice for adult dogs."));
        foods.add(new Food(2, RACE_DOG, "Puppy Starter", "Farmwell", "Local", "Small kibble for puppies."));
        foods.add(new Food(3, RACE_DOG, "Lamb Grain Free", "Northfield", "Imported", "Lamb, no grain."));
        foods.add(new Food(4, RACE_CAT, "Indoor Cat Salmon", "Farmwell", "Local", "Salmon for indoor cats."));
        foods.add(new Food(5, RACE_CAT, "Kitten Milk Formula", "Northfield", "Imported", "For kittens under one year."));
        events.add(new Event(1, "Health", "Vaccination", "#5BA4E6", 1));
        events.add(new Event(2, "Health", "Deworming", "#7BC67B", 2));
        events.add(new Event(3, "Health", "External deworming", "#8FD18F", 3));
        events.add(new Event(4, "Health", "Check-up", "#E67E5B", 5));
        events.add(new Event(5, "Care", "Bath", "#5BC8E6", 4));
        events.add(new Event(6, "Care", "Anal glands", "#B59BE6", 6));
        events.add(new Event(7, "Care", "Nail trim", "#E6C85B", 7));
        events.add(new Event(8, "Care", "Grooming", "#E69BC8", 8));
        events.add(new Event(9, "Care", "Teeth brushing", "#9BE6D8", 9));
        events.add(new Event(10, "Care", "Ear cleaning", "#D8B59B", 10));
        events.add(new Event(11, "Care", "Eye cleaning", "#9BB5E6", 11));
        events.add(new Event(12, "Life", "First day home", "#F0A040", 0));
        events.add(new Event(13, "Life", "Birthday", "#F06060", 0));
        events.add(new Event(14, "Life", "Learned a trick", "#60B0F0", 0));
    }

    synchronized long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public synchronized List<Race> races() {
        return new ArrayList<Race>(races);
    }

    public synchronized Race race(int id) {
        for (Race race : races) {
            if (race.id == id) {
                return race;
            }
        }
        return null;
    }

    /** Breeds of a race (all races when raceId is 0). */
    public synchronized List<Breed> breeds(int raceId, boolean hotOnly) {
        List<Breed> list = new ArrayList<Breed>();
        for (Breed breed : breeds) {
            if ((raceId <= 0 || breed.raceId == raceId) && (!hotOnly || breed.hot)) {
                list.add(breed);
            }
        }
        return list;
    }

    public synchronized Breed breed(long id) {
        for (Breed breed : breeds) {
            if (breed.id == id) {
                return breed;
            }
        }
        return null;
    }

    public synchronized List<Food> foods(int raceId) {
        List<Food> list = new ArrayList<Food>();
        for (Food food : foods) {
            if (raceId <= 0 || food.raceId == raceId) {
                list.add(food);
            }
        }
        return list;
    }

    public synchronized Food food(long id) {
        for (Food food : foods) {
            if (food.id == id) {
                return food;
            }
        }
        return null;
    }

    public synchronized List<Event> events() {
        return new ArrayList<Event>(events);
    }

    public synchronized Event event(long id) {
        for (Event event : events) {
            if (event.id == id) {
                return event;
            }
        }
        return null;
    }

    public synchronized Pet add(long uid) {
        Pet pet = new Pet(nextPetId++, uid, tick());
        pets.put(pet.id, pet);
        return pet;
    }

    public synchronized Pet pet(long id) {
        return pets.get(id);
    }

    /** Deletes a pet with its records and reminders. */
    public synchronized void remove(Pet pet) {
        pets.remove(pet.id);
        for (Record record : new ArrayList<Record>(records)) {
            if (record.petId == pet.id) {
                records.remove(record);
            }
        }
        for (Notice notice : new ArrayList<Notice>(notices.values())) {
            if (notice.petId == pet.id) {
                notices.remove(notice.petId + ":" + notice.type);
            }
        }
    }

    /** The pets of a user, in the order added. */
    public synchronized List<Pet> petsOf(long uid) {
        List<Pet> list = new ArrayList<Pet>();
        for (Pet pet : pets.values()) {
            if (pet.uid == uid) {
                list.add(pet);
            }
        }
        return list;
    }

    public synchronized Record addRecord(long petId, long eventId, long time) {
        Record record = new Record(nextRecordId++, petId, eventId, time);
        records.add(record);
        return record;
    }

    public synchronized boolean removeRecord(long petId, long recordId) {
        for (Record record : records) {
            if (record.petId == petId && record.id == recordId) {
                records.remove(record);
                return true;
            }
        }
        return false;
    }

    /** A pet's event records, newest first. */
    public synchronized List<Record> recordsOf(long petId) {
        List<Record> list = new ArrayList<Record>();
        for (Record record : records) {
            if (record.petId == petId) {
                list.add(record);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return a.time == b.time ? Long.compare(b.id, a.id) : Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    public synchronized void hide(long petId, int type, long targetId) {
        hiddenRecords.add(petId + ":" + type + ":" + targetId);
    }

    public synchronized boolean hidden(long petId, int type, long targetId) {
        return hiddenRecords.contains(petId + ":" + type + ":" + targetId);
    }

    /** The reminder of a type for a pet, made (closed) when there was none. */
    public synchronized Notice notice(long petId, int type) {
        String key = petId + ":" + type;
        Notice notice = notices.get(key);
        if (notice == null) {
            notice = new Notice(petId, type);
            notices.put(key, notice);
        }
        return notice;
    }

    /** The reminders of a pet that were ever set. */
    public synchronized List<Notice> noticesOf(long petId) {
        List<Notice> list = new ArrayList<Notice>();
        for (Notice notice : notices.values()) {
            if (notice.petId == petId) {
                list.add(notice);
            }
        }
        return list;
    }

    /** Marks a reminder done at time: the next one falls an interval later. */
    public synchronized void finish(Notice notice, long time) {
        long interval = notice.interval();
        notice.finished.add(time);
        notice.lastTime = time;
        notice.nextTime = time + interval;
    }
}
