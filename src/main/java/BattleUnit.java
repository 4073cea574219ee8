/*
 * Extends the actor base with a party unit's battle data: static inventory tables for equipment
 * and consumables shared by every unit, five equipment sockets whose item bonuses are added into
 * and taken out of stats, four skill slots, and level growth. initBattle must run first: it builds
 * the stats array, applies level growth, sets the sockets to -1, then adds and equips starting
 * gear, stocks starting items and creates skills. Each frame, act picks a command from input or
 * from the leader's position history, then either runs the state-13 movement or hands over to the
 * base class. Each move is recorded in positionHistory, which a follower reads to trail behind.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Battle unit with equipment, items and skills
public class BattleUnit extends BaseActor
{
	//equipped sockets 0-4, item keys (-1 empty)
	public int[] equipped = new int[5];
	/**
	 * Rows are indexed by state attrs[3]; each row holds four entries per phase, picked by
	 * direction attrs[15].
	 */
	public static final short[][] animFrames = {
		{ 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 },
		{ 3, 3, 4, 5 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0, 3, 3, 3, 3 }, 
		{ 0, 0, 0, 0 }, { 3, 3, 4, 5 }, { 1, 1, 1, 1, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10 },
		{ 2, 2, 2, 2 }, { 0, 0, 0, 0 }, { 4, 4, 4, 4 }, { 6, 6, 7, 8 } 
	};

	// per-skill cooldowns
	public int[] cooldowns = new int[10];
	/**
	 * Directions 0-3 move or turn, 10 enters action 9, and 100 means idle.
	 */
	private short command;
	/**
	 * The unit this one copies positions from when flag 16384 is set.
	 */
	public BattleUnit leader;
	// position history: x, y, direction triples
	public short[] positionHistory = new short[18];
	/**
	 * Number of shorts used in positionHistory, kept a multiple of 3 and at most 18.
	 */
	public int historyCount = 0;
	/**
	 * Must be true for key 32768 in readInput to toggle state 13.
	 */
	public boolean canRetreat = true;

	/**
	 * Next key handed to assignId; it is static and only grows, so keys keep increasing across all
	 * units.
	 */
	public static short nextKey;
	public static Hashtable equipmentTable = new Hashtable();	//装备
	public static Hashtable itemTable = new Hashtable();	//消耗品
	/**
	 * Four slots built in initBattle; null marks an empty slot.
	 */
	public Item[] skillSlots;
	public static Vector questIds = new Vector();

	public static final void addQuest(int id)
	{
		// Ids are stored as decimal strings, so adding the same id twice leaves one entry.
		if (!questIds.contains(String.valueOf(id)))
			questIds.addElement(String.valueOf(id));
	}

	// Finds an item by key in the equipment table, then in the item table
	public static Item findItem(String key)
	{
		Item item = (Item) equipmentTable.get(key);
		if (item == null)
			item = (Item) itemTable.get(key);
		return item;
	}

	public static int inventoryCount()
	{
		return equipmentCount() + itemCount();
	}

	public static boolean addEquipment(Item item)
	{
		// The check rejects only when the count is already above 500, so at exactly 500 one more
		// is still added.
		if (inventoryCount() > 500)
			return false;
		item.addCount(1);
		// The key is the value assignId returns for nextKey, in decimal string form.
		equipmentTable.put(String.valueOf(item.assignId(nextKey)), item);
		nextKey++;
		return true;
	}

	public static boolean removeEquipmentById(int id, int qty)
	{
		// Returns false for a negative id or one not in equipmentTable; otherwise removes the
		// entry.
		if (id < 0)
			return false;
		Item item = (Item) equipmentTable.get(String.valueOf(id));
		if (item != null)
		{
			equipmentTable.remove(String.valueOf(id));
			return true;
		}
		return false;
	}

	public static boolean removeEquipment(Item item, int qty)
	{
		if (item == null)
			return false;
		return removeEquipmentById(item.getId(), qty);
	}

	//Equip the item with id - handles replacing if socket occupied
	public boolean equip(int id)
	{
		// Precondition: id is a key in equipmentTable and the item's slot is 0-4.
		Item item = (Item) equipmentTable.get(String.valueOf(id));
		int slot = -1;
		// The item's slot is used directly as the socket index 0-4.
		switch (item.getSlot())
		{
		case 0:
			slot = 0;
			break;
		case 1:
			slot = 1;
			break;
		case 2:
			slot = 2;
			break;
		case 3:
			slot = 3;
			break;
		case 4:
			slot = 4;
			break;
		}
		//if occupied, unequip old
		if (equipped[slot] != -1)
		{
			// The old item's bonuses are subtracted before the new ones are added, so stats do not
			// hold both.
			unequip(equipped[slot]);
		}
		equipped[slot] = id;

		//add stats to unit
		short[] bonuses = item.getStats();
		// bonuses[i] goes into stats[i], so an item's stat array lines up index by index with the
		// unit's stats.
		for (int i = 0; i < bonuses.length; i++)
		{
			if (bonuses[i] != 0)
				stats[i] += bonuses[i];
		}
		//recalc stats
		recalcStats();
		return true;
	}

	public boolean equip(Item item)
	{
		return equip(item.getId());
	}

	//Unequip the item by id
	public boolean unequip(int id)
	{
		// Clears the socket for the item's slot without checking which id it holds, then reverses
		// the bonuses equip added.
		Item item = (Item) equipmentTable.get(String.valueOf(id));
		int slot = -1;
		switch (item.getSlot())
		{
		case 0:
			slot = 0;
			break;
		case 1:
			slot = 1;
			break;
		case 2:
			slot = 2;
			break;
		case 3:
			slot = 3;
			break;
		case 4:
			slot = 4;
			break;
		}
		equipped[slot] = -1;

		//remove stats from unit
		short[] bonuses = item.getStats();
		for (int i = 0; i < bonuses.length; i++)
		{
			if (bonuses[i] != 0)
				stats[i] -= bonuses[i];
		}
		//recalc stats
		recalcStats();
		return true;
	}

	public boolean unequip(Item item)
	{
		return unequip(item.getId());
	}

	public static int equipmentCount()
	{
		return equipmentTable.size();
	}

	//If mergeable, increments quantity, else adds to storage
	public static boolean addItem(Item item)
	{
		if (inventoryCount() > 500)
			return false;
		// The first stored item that Item.canStack accepts absorbs the new one: only its quantity
		// in values[2] rises, and the new object is not stored.
		Enumeration keys = itemTable.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			Item other = (Item) itemTable.get(key);
			if (Item.canStack(other, item))
			{
				other.values[2]++;
				return true;
			}
		}
		// Otherwise the item itself is stored under its id with its own quantity raised by one;
		// Hashtable.put replaces any entry with that id.
		item.values[2]++;
		itemTable.put(String.valueOf(item.getId()), item);
		return true;
	}

	public static boolean useItem(BaseActor target, int id, int count)
	{
		// The id must be a key in itemTable. Nothing is applied or consumed when fewer than count
		// are held.
		Item consumable = (Item) itemTable.get(String.valueOf(id));
		if (consumable.getCount() >= count)
		{
			short[] effectData = consumable.getStats();
			target.applyEffect(consumable.getAttribute(6), effectData);
			short[] buffEffects = consumable.getBuffs();
			// Buffs are (statusId, mode) pairs: mode 1 adds the status, with a popup when it was
			// applied and Util.chance(30) also passes; any other mode removes it, with a popup on
			// success.
			for (int i = 0; i < buffEffects.length; i += 2)
			{
				if (buffEffects[i + 1] == 1)
				{
					boolean applied = target.addStatus(buffEffects[i]);
					if (applied && Util.chance(30))
					{
						target.showPopup(0, GameData.statusNames[buffEffects[i]]);
					}
				} else
				{
					boolean success = target.removeStatus(buffEffects[i]);
					if (success)
					{
						target.showPopup(0, "\u51cf" + GameData.statusNames[buffEffects[i]]);
					}
				}
			}

			// Attribute 2 values 5 and 6 revive the target before applying stats with the second
			// flag set; for other values that flag is set only for 0, 1 and 4.
			if (consumable.getAttribute(2) == 5 || consumable.getAttribute(2) == 6)
			{
				target.revive();
				target.applyStats(effectData, true, false);
				target.showPopup(0, "\u590d\u6d3b");
			} else
			{
				target.applyStats(effectData, consumable.getAttribute(2) == 0 || consumable.getAttribute(2) == 1 || consumable.getAttribute(2) == 4, false);
			}
			// Items are consumed only after all effects are applied.
			removeItem(consumable, count);
			return true;
		}
		return false;
	}

	// Consumes an item by quantity; removes if depleted
	public static void removeItem(Item item, int count)
	{
		// Example: count 3 minus 3 gives 0, and minus 5 gives -2; either way the entry is removed.
		item.addCount(-count);
		if (item.getCount() <= 0)
		{
			// Type 0 lives in equipmentTable and type 1 in itemTable. Only the matching
			// table is emptied.
			if (item.getType() == 0)
			{
				equipmentTable.remove(String.valueOf(item.getId()));
			} else if (item.getType() == 1)
			{
				Input.clear();
				itemTable.remove(String.valueOf(item.getId()));
			}
		}
	}

	public boolean useItem(Item item, int qty)
	{
		return BattleUnit.useItem(this, item.getId(), qty);
	}

	public static short itemCount()
	{
		short count = 0;
		Enumeration keys = itemTable.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			Item item = (Item) itemTable.get(key);
			// Key items (slot 1) and negative quantities are not counted. The sum is truncated to
			// short.
			if (item.getSlot() != 1)
			{
				int qty = item.values[2];
				if (qty >= 0)
					count = (short) (count + qty);
			}
		}
		return count;
	}

	// Increment level of a skill slot
	public boolean tickSkill(int index)
	{
		Item skill = skillSlots[index];
		if (skill == null)
			return false;
		// Raises only the level in values[2]; unlike upgradeSkill it leaves values[1] unchanged.
		if (skill.values[2] != skill.getMaxCount())
		{
			skill.values[2]++;
			return true;
		}
		return false;
	}

	public int upgradeSkill(int index)
	{
		Item skill = skillSlots[index];
		if (skill == null)
			return -1;
		if (skill.getCount() < skill.getMaxCount())
		{
			skill.values[2]++;
			// values[4] picks the level table, and the new level picks its entry: going from level
			// 2 to 3 reads levels[2] into values[1].
			short[] levels = GameData.skillLevelTable[skill.values[4]];
			skill.values[1] = levels[skill.values[2] - 1];
			return skill.getCount();
		}
		return -1;
	}

	public boolean canUseSkill(int index)
	{
		Item skill = skillSlots[index];
		if (skill == null || skill.getCount() <= 0)
			return false;
		if (cooldowns[index] != 0)
			return false;
		// stats[3] is the pool that updateStats refills from [4]. The skill needs at least
		// the cost given in attribute 9.
		if (stats[3] < skill.getAttribute(9))
			return false;
		return true;
	}

	public void initBattle()
	{
		// formId indexes every per-form table read below.
		short formId = attrs[14];
		// A new 36-entry array replaces any earlier stats.
		stats = new short[36];
		stats[13] = 6;
		initAttributes(0);
		stats[17] = GameData.actionTable[formId].length > 0 ? GameData.actionTable[formId][0] : -1;
		stats[30] = attrs[16];
		stats[31] = 0;
		// Entry 1 becomes the starting level in stats[33], and entry 2 becomes the level limit
		// levelUp respects in stats[34].
		stats[32] = GameData.unitSetup[formId][0];
		stats[33] = GameData.unitSetup[formId][1];
		stats[34] = GameData.unitSetup[formId][2];
		stats[19] = attrs[17];
		if (attrs[1] == 1)
		{
			System.out.println("");
		}

		// apply stats for level
		updateStats(stats[33], true);
		// updateStats runs while milestoneLevel still holds its earlier value and may raise
		// stats[35]; both are then overwritten. Example: level 12 gives milestoneLevel 12 and
		// stats[35] = 12/5 = 2.
		milestoneLevel = stats[33];
		stats[35] = (short) (stats[33] / 5);

		// init equipped array (-1 empty)
		equipped[0] = -1;
		equipped[1] = -1;
		equipped[2] = -1;
		equipped[3] = -1;
		equipped[4] = -1;

		// prepare equipment
		Item weapon = Item.create(0, GameData.startEquipment[formId][0]);
		Item armor = Item.create(0, GameData.startEquipment[formId][1]);
		Item shoes = Item.create(0, GameData.startEquipment[formId][2]);
		Item gloves = Item.create(0, GameData.startEquipment[formId][3]);
		Item accessory = Item.create(0, GameData.startEquipment[formId][4]);

		// add the equipment to the equipment table and equip it
		if (weapon != null)
		{
			// The sockets were set to -1 above, so these equip calls find them empty. Each item
			// goes into the table first because equip looks it up by id.
			BattleUnit.addEquipment(weapon);
			equip(weapon);
		}
		if (armor != null)
		{
			BattleUnit.addEquipment(armor);
			equip(armor);
		}
		if (shoes != null)
		{
			BattleUnit.addEquipment(shoes);
			equip(shoes);
		}
		if (gloves != null)
		{
			BattleUnit.addEquipment(gloves);
			equip(gloves);
		}
		if (accessory != null)
		{
			BattleUnit.addEquipment(accessory);
			equip(accessory);
		}

		//  fill the item table with the starting items
		for (int i = 0; i < GameData.startItems[formId].length; i += 2)
		{
			// startItems[formId] holds (itemId, quantity) pairs; one Item is created per pair and
			// passed to addItem quantity times.
			Item storedItem = Item.create(1, GameData.startItems[formId][i]);
			for (int j = 0; j < GameData.startItems[formId][i + 1]; j++)
			{
				BattleUnit.addItem(storedItem);
			}
		}

		//prepare skills
		skillSlots = new Item[4];
		int skillIndex = 0;
		// unitSetup entries 3..10 are the four slots' (skillId, level) pairs. skillIndex advances
		// even for -1 entries, so each pair keeps its own slot and empty ones stay null.
		for (int i = 3; i <= 9; i += 2)
		{
			if (GameData.unitSetup[formId][i] != -1)
			{
				if (GameData.isSkillValid(GameData.unitSetup[formId][i]))
				{
					int skillType = GameData.getSkillType(GameData.unitSetup[formId][i]);
					skillSlots[skillIndex] = Item.create(2, GameData.unitSetup[formId][i]);
					// assign type and level
					skillSlots[skillIndex].values[4] = skillType;
					// values[4] must be set before upgradeSkill, which uses it to pick the level
					// table.
					for (int j = 0; j < GameData.unitSetup[formId][i + 1]; j++)
					{
						upgradeSkill(skillIndex);
					}
				}
			}
			skillIndex++;
		}

		if (GameCanvas.gameMode == 1)
		{
			// restore saved skill values
			if (attrs[1] == 0)
			{
				// Each non-null slot takes the saved array itself, not a copy, so later changes to
				// these skills also show in the saved arrays.
				for (int i = 0; i < skillSlots.length; i++)
				{
					if (skillSlots[i] != null)
						skillSlots[i].values = GameCanvas.savedLeaderSkills[i];
				}
			}
			if (attrs[1] == 1)
			{
				for (int i = 0; i < skillSlots.length; i++)
				{
					if (skillSlots[i] != null)
						skillSlots[i].values = GameCanvas.savedCompanionSkills[i];
				}
			}
		}
		// put to reset state
		setAction((short) 0);
	}

	public String getName()
	{
		short formId = attrs[14];
		return GameData.unitNames[formId][0];
	}

	// picks the animation frame for the current state and direction
	public void updateAnim()
	{
		byte phase = 0;
		switch (attrs[3])
		{
		case 6:
			if (isAltPose())
			{
				phase = 1;
			}
			break;
		case 9:
			phase = skillPhase;
			break;
		case 10:
			phase = hurtPhase;
			break;
		}
		// Example: state 9, skillPhase 2, direction 3 gives index 11, which is frame 6.
		setFrame(animFrames[attrs[3]][(phase << 2) + attrs[15]]);
	}

	// Processes input
	public byte act()
	{
		// choose a command unless flag 1024 is set
		if (!isFlagSet(1024))
		{
			// player input or follow the leader
			if (isFlagSet(8192))
			{
				readInput();
			} else if (isFlagSet(16384))
			{
				// A follower stays on the idle command and copies the leader's oldest recorded
				// step, entry 0, so it trails up to six steps behind; with no history it stands on
				// the leader.
				command = 100;
				if (leader != null)
				{
					// follow leader
					short oldX = attrs[8];
					short oldY = attrs[9];
					if (leader.historyCount > 0)
					{
						attrs[8] = leader.positionHistory[0];
						attrs[9] = leader.positionHistory[1];
						setDirection(leader.positionHistory[2]);
					} else
					{
						attrs[8] = leader.attrs[8];
						attrs[9] = leader.attrs[9];
						setDirection(leader.attrs[15]);
					}
					// Walk frames from row 1 are shown only when the copied step changed this
					// unit's position; otherwise standing frames from row 0.
					if (recordPosition(oldX, oldY))
					{
						short animFrame = animFrames[1][attrs[15]];
						if (attrs[7] != animFrame)
						{
							setFrame(animFrame);
						}
					} else
					{
						short animFrame = animFrames[0][attrs[15]];
						if (attrs[7] != animFrame)
						{
							setFrame(animFrame);
						}
					}
				}
			} else
			{
				command = 100;
			}
		}
		// preUpdate runs even when flag 1024 keeps the previous command.
		preUpdate();
		switch (attrs[3])
		{
		case 13:
			// State 13 skips super.act and only moves by command, recording the route.
			moveAndRecord();
			break;
		default:
			super.act();
		}
		return actResult;
	}

	// Prepares command
	public void prepareCommand()
	{
		// For directions 0-3, the unit turns if needed and enters action 1; command 10 enters
		// action 9; other commands leave the action as it is.
		switch (command)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			if (attrs[15] != command)
				setDirection(command);
			setAction((short) 1);
			break;
		case 10:
			setAction((short) 9);
			break;
		}
	}

	public void onTurnStart()
	{
		prepareCommand();
	}

	public void onIdle()
	{
	}

	// Uses basic move command
	public void executeCommand()
	{
		// Unlike prepareCommand, this also moves one step and records it, and command 100 returns
		// the unit to action 0.
		switch (command)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			if (attrs[15] != command)
				setDirection(command);
			short oldX = attrs[8];
			short oldY = attrs[9];
			move(command, 0, 0);
			recordPosition(oldX, oldY);
			break;
		case 10:
			setAction((short) 9);
			break;
		case 100:
			setAction((short) 0);
			break;
		}
	}

	private boolean recordPosition(int oldX, int oldY)
	{
		// Records nothing when the position did not change, and returns whether it recorded a
		// step.
		if (oldX != attrs[8] || oldY != attrs[9])
		{
			// When all six triples are used, the oldest is shifted out. Example: historyCount 18,
			// copy 15 shorts left, count becomes 15, write three, count becomes 18.
			if (historyCount >= positionHistory.length)
			{
				System.arraycopy(positionHistory, 3, positionHistory, 0, positionHistory.length - 3);
				historyCount -= 3;
			}
			positionHistory[historyCount++] = attrs[8];
			positionHistory[historyCount++] = attrs[9];
			positionHistory[historyCount++] = attrs[15];
			return true;
		}
		return false;
	}

	public void moveBack()
	{
		short oldX = attrs[8];
		short oldY = attrs[9];
		stepBack();
		// The step back is recorded like any other move, so followers retrace it.
		recordPosition(oldX, oldY);
	}

	// performs basic movement command, tracks route
	public void moveAndRecord()
	{
		switch (command)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			if (attrs[15] != command)
				setDirection(command);
			short oldX = attrs[8];
			short oldY = attrs[9];
			move(command, 0, 0);
			recordPosition(oldX, oldY);
			break;
		}
	}

	// switch to state 6 once dead
	public void checkReturn()
	{
		if (isDead())
		{
			setAction((short) 6);
		}
	}

	public void onStart()
	{
	}

	public void onFinish()
	{
	}

	public void onRecover()
	{
	}

	public void onFrameEnd()
	{
		if (isDead())
		{
			setAction((short) 6);
		}
	}

	public void onBlockEnd()
	{
		if (isDead())
		{
			setAction((short) 6);
		}
	}

	public void onIdleEnd()
	{
	}

	// process defeat (ie. clear status)
	public void onDefeat()
	{
		if (isDead())
		{
			// Only a dead unit changes: flags 8 and 512 are cleared, 256 is set, and it is marked
			// not alive.
			clearFlag(8);
			clearFlag(512);
			setFlag(256);
			setAlive(false);
		}
	}

	private int milestoneLevel = 0;

	// stats equations (apply stats when lvl up)
	public void updateStats(int level, boolean reset)
	{
		stats[16] = (short) level;
		for (int stat = 0; stat <= 11; stat++)
		{
			short[] coefficients = GameData.growthCurves[attrs[14]][stat];
			if (!hasStats(coefficients))
				continue;
			// With reset, the full value for level is added; otherwise only the gain from level-1.
			// Example: coefficients {0,0,100,0} give 500/100 = 5 at level 5 and a gain of 5-4 = 1
			// from level 4.
			stats[stat] += (short) (calcStat(level, coefficients) - (reset ? 0 : calcStat(
				level - 1, coefficients)));
		}
		stats[1] = stats[2]; // refill to max
		stats[3] = stats[4]; // refill to max
		// checkpoint level
		if (level - milestoneLevel >= 5)
		{
			// Example: milestone 10 and level 15 raise stats[35] by one and set the milestone to
			// 15.
			stats[35]++;
			milestoneLevel = level;
		}
	}

	private static final boolean hasStats(short[] coefficients)
	{
		return coefficients[0] != 0 || coefficients[1] != 0 || coefficients[2] != 0 || coefficients[3] != 0;
	}

	private static final short calcStat(int level, short[] coefficients)
	{
		// The cubic is computed in int and divided by 100 before the cast, so the result must fit
		// in a short.
		return (short) ((coefficients[0] * level * level * level
				+ coefficients[1] * level * level
				+ coefficients[2] * level
				+ coefficients[3]) / 100);
	}

	public final void readInput()
	{
		command = 100;
		// Key bits map to commands 1→2, 2→3, 4→0, 8→1, and the first held key wins; with none
		// held, the command stays 100.
		if (Input.isHeld(1))
		{
			command = 2;
		} else if (Input.isHeld(2))
		{
			command = 3;
		} else if (Input.isHeld(4))
		{
			command = 0;
		} else if (Input.isHeld(8))
		{
			command = 1;
		} else if (Input.isPressed(32768))
		{
			// Key 32768 toggles state 13, unless the party leader has flag 64.
			if (GameCanvas.leader.isFlagSet(64))
				return;
			if (GameCanvas.specialModeEnabled && this.canRetreat && GameCanvas.sceneType != 8)
			{
				// Entering state 13 sets speed 100, clears flag 16 on the other party members and
				// switches to music 4; leaving needs an unblocked tile, then sets speed 50,
				// restores flag 16 and the scene's music.
				if (attrs[3] != 13)
				{
					setSpeed((short) 100);
					for (int i = 1; i < GameCanvas.partySize; i++)
						GameCanvas.getActor(GameCanvas.partyIds[i]).clearFlag(16);
					setAction((short) 13);
					Util.stopSound(GameCanvas.music);
					GameCanvas.music = Util.createSound(GameCanvas.musicFiles[4]);
					if (GameCanvas.soundOn)
						Util.playSound(GameCanvas.music);
				} else
				{
					if (!TileMap.isBlocked(attrs[8], attrs[9]))
					{
						setSpeed((short) 50);
						GameCanvas.exitSpecialMode();
						for (int i = 1; i < GameCanvas.partySize; i++)
							GameCanvas.getActor(GameCanvas.partyIds[i]).setFlag(16);
						setAction((short) 0);
						Util.stopSound(GameCanvas.music);
						GameCanvas.music = Util.createSound(GameCanvas.musicFiles[GameCanvas.bgmIndex]);
						if (GameCanvas.soundOn)
							Util.playSound(GameCanvas.music);
					}
				}
			} else if (GameCanvas.sceneType != 8)
				GameCanvas.showPrompt((byte) 60);
		}
	}

	public byte[][] getTileLayout()
	{
		return null;
	}

	private short savedState;
	private short savedDirection;
	private short savedX;
	private short savedY;
	private short savedSprite;

	public void saveState()
	{
		// Flag 1024 stops act from choosing new commands until restoreState clears it.
		savedState = attrs[3];
		savedSprite = attrs[6];
		savedX = attrs[8];
		savedY = attrs[9];
		savedDirection = attrs[15];
		setFlag(1024);
	}

	public void restoreState()
	{
		attrs[6] = savedSprite;
		setAction(savedState);
		setPosition(savedX, savedY);
		setDirection(savedDirection);
		clearFlag(1024);
	}

	// levels up while enough points are accumulated
	public final int levelUp()
	{
		short newLevel = -1;
		// Repeats while the points in [31] cover the cost in [11], each pass spending one cost. It
		// stops one level short of the current cap, and at the limit in stats[34]. Returns the last
		// level applied, or -1 if none.
		while (stats[31] >= stats[11])
		{
			// Example: cap 20 and level 18 level up to 19; at 19 the test 20 < 20 fails and the
			// loop ends with the points unspent.
			if (stats[16] + 1 < GameCanvas.levelCaps[GameCanvas.chapter] && stats[16] < stats[34])
			{
				stats[31] -= stats[11];
				newLevel = stats[16];
				// The new level never goes past the limit in stats[34].
				if (newLevel < stats[34])
					newLevel += 1;
				updateStats(newLevel, false);
			} else
				break;
		}
		return newLevel;
	}

	public boolean isCasting()
	{
		// State 13 is the one readInput toggles and act sends to moveAndRecord.
		return attrs[3] == 13;
	}

	public Item[] getSkills()
	{
		// Two passes: count the non-null slots with level above zero, then fill an array of
		// exactly that size; with no such slots it is empty.
		int count = 0;
		for (int i = 0; i < skillSlots.length; i++)
		{
			if (skillSlots[i] != null && skillSlots[i].getCount() > 0)
				count++;
		}
		Item[] result = new Item[count];
		int idx = 0;
		for (int i = 0; i < skillSlots.length; i++)
		{
			if (skillSlots[i] != null && skillSlots[i].getCount() > 0)
			{
				result[idx++] = skillSlots[i];
			}
		}
		return result;
	}
}
