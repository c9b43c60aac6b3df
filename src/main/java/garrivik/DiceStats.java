/*
 * Accumulates dice results into one weighted success ratio. Each add*Roll method turns a roll
 * situation into a chance of success and a chance of failure, then records it through addOutcome
 * (success), addOutcomeOnly (failure) or addOutcomeHalved (half of each). A record weighs the
 * inverse of the chance of what happened, so unlikely results move the ratio most. getProbability
 * divides the weighted successes by all weight, and reset clears the running sums but keeps the
 * 2d6 table built in the constructor.
 */
package garrivik;

public class DiceStats {
  double weightedSum;
  double totalWeight;
  long count;
  double[] probabilities;
  int threshold= 50;
  
  public DiceStats() {
    reset();
    // chance that 2d6 rolls higher than the index
    probabilities= new double[13];
    probabilities[0]= 1.0;
    probabilities[1]= 1.0;
    probabilities[2]= 1.0-1.0/36.0;
    probabilities[3]= 1.0-1.0/12.0;
    probabilities[4]= 1.0-1.0/6.0;
    probabilities[5]= 1.0-5.0/18.0;
    probabilities[6]= 7.0/12.0;
    probabilities[7]= 5.0/12.0;
    probabilities[8]= 5.0/18.0;
    probabilities[9]= 1.0/6.0;
    probabilities[10]= 1.0/12.0;
    probabilities[11]= 1.0/36.0;
    probabilities[12]= 0.0;
  }
  
  public void reset() {
    weightedSum= 0.0;
    totalWeight= 0.0;
    count= 0;
  }
  
  public void setThreshold(int t) {
    threshold= t;
  }
  
  public int getThreshold() {
    return threshold;
  }
  
  public void addOutcome(double pwins,double plosesOrTies) {
    double weight;
    // The two chances may not add to 1, so the leftover is split evenly between them. For example,
    // (0.5, 0.25) leaves 0.25 and becomes (0.625, 0.375), giving a success weight of 1/0.625 =
    // 1.6.
    double extra= 1.0-pwins-plosesOrTies;
    pwins+= extra/2.0;
    plosesOrTies+= extra/2.0;
    if(pwins>0.0) {
      weight= 1.0/pwins;
      count++;
      weightedSum+= weight;
      totalWeight+= weight;
    }
  }
  
  public void addOutcomeOnly(double pwins,double plosesOrTies) {
    double weight;
    double extra= 1.0-pwins-plosesOrTies;
    pwins+= extra/2.0;
    plosesOrTies+= extra/2.0;
    // A failure adds 1/failure chance to totalWeight only, which lowers getProbability.
    if(plosesOrTies>0.0) {
      weight= 1.0/plosesOrTies;
      count++;
      totalWeight+= weight;
    }
  }
  
  public void addOutcomeHalved(double pwins,double plosesOrTies) {
    double extra= 1.0-pwins-plosesOrTies;
    pwins+= extra/2.0;
    plosesOrTies+= extra/2.0;
    // For example, (0.5, 0.5) adds 1 to weightedSum and 2 to totalWeight.
    if(pwins>0.0 && plosesOrTies>0.0) {
      count++;
      weightedSum+= 1.0/(2.0*pwins);
      totalWeight+= 1.0/(2.0*pwins)+1.0/(2.0*plosesOrTies);
    }
  }
  
  public double getProbability() {
    // With nothing recorded the ratio starts at an even 0.5 instead of dividing by zero.
    if(totalWeight==0.0) return 0.5;
    return weightedSum/totalWeight;
  }
  
  public long getCount() {
    return count;
  }
  
  public double clampDie(int n) {
    if(n<2) return 2.0;
    else if(n>6) return 6.0;
    return n;
  }
  
  public void addTargetRoll(int target,int modifier,int natural) {
    target= (int)clampDie(target);
    // For example, target 4 with modifier 1 gives success (7-3)/6 = 4/6 and failure (2-1)/6 = 1/6,
    // which addOutcome turns into 0.75 and 0.25; a natural 3 reaches 4 and records weight 1/0.75.
    double onSuccess= (7.0-clampDie((target-modifier)))/6.0;
    double onFailure= (clampDie(2-modifier)-1.0)/6.0;
    // A natural 6 always counts as a success. A natural 1 or a total under 2 is a failure, and a
    // total short of the target records half of each.
    if(natural!=6 && (natural==1 || natural+modifier<2))
      addOutcomeOnly(onSuccess,onFailure);
    else if(natural!=6 && natural+modifier<target)
      addOutcomeHalved(onSuccess,onFailure);
    else
      addOutcome(onSuccess,onFailure);
  }
  
  public void addChanceRoll(boolean hasDodge,int natural) {
    // Each pair already sums to 1, so nothing is split: 2/3 against 1/3 with the flag set,
    // otherwise 5/6 against 1/6.
    if(hasDodge)
      if(natural<3)
        addOutcomeOnly(2.0/3.0,1.0/3.0);
      else
        addOutcome(2.0/3.0,1.0/3.0);
    else
      if(natural<2)
        addOutcomeOnly(5.0/6.0,1.0/6.0);
      else
        addOutcome(5.0/6.0,1.0/6.0);
  }
  
  public void addSafeRoll(int n,boolean noFailureChance,int modifier) {
    n= (int)clampDie(n);
    double onSuccess= (7.0-n)/6.0;
    double onFailure= (n-1.0)/6.0;
    // With the flag set the failure chance drops to 0, so addOutcome splits the missing (n-1)/6
    // between both sides.
    if(noFailureChance)
      onFailure= 0.0;
    if(modifier>=n)
      addOutcome(onSuccess,onFailure);
    else
      addOutcomeOnly(onSuccess,onFailure);
  }
  
  public void addBasicRoll(int n,int modifier) {
    addSimpleRoll(n,modifier);
  }
  
  public void addRoll(int n,int modifier) {
    addSimpleRoll(n,modifier);
  }
  
  public void addSimpleRoll(int n,int modifier) {
    // For example, n 3 gives success 4/6 and failure 2/6. A modifier of 3 or more records weight
    // 1.5, and anything lower adds 3 to totalWeight only.
    n= (int)clampDie(n);
    double onSuccess= (7.0-n)/6.0;
    double onFailure= (n-1.0)/6.0;
    
    if(modifier>=n)
      addOutcome(onSuccess,onFailure);
    else
      addOutcomeOnly(onSuccess,onFailure);
  }
  
  public void addMultiDieRoll(int n,boolean attacker,boolean onlyOne,boolean doublesCancel,
    boolean onlyOnSixes,boolean canDodge,boolean doublesFirst,boolean reRoll) {
    if(doublesFirst) reRoll= false;
    if(n==0) return;
    // These count faces out of six. For example, an attacker with n 2 and neither onlyOnSixes nor
    // reRoll gets succeeds 2 and fails 2, so success is (2/6)^2 = 1/9 and failure is 1-(4/6)^2 =
    // 5/9.
    int succeeds= 1;
    int fails= 1;
    if(onlyOnSixes && !canDodge) succeeds++;
    if(!onlyOnSixes) fails++;
    if(!reRoll) succeeds++;
    double onSuccess;
    double onFailure;
    if(!attacker) {
      onSuccess= 1.0-Math.pow((6-succeeds)/6.0,n);
      onFailure= Math.pow(fails/6.0,n);
    }
    else {
      onSuccess= Math.pow(succeeds/6.0,n);
      onFailure= 1.0-Math.pow((6-fails)/6.0,n);
    }
    // The kind of record depends only on the flags, not on a rolled value.
    if(onlyOne)
      addOutcomeOnly(onSuccess,onFailure);
    else if(doublesCancel)
      addOutcome(onSuccess,onFailure);
    else
      addOutcomeHalved(onSuccess,onFailure);
  }
  
  public void addMultiDieRollDefault(int n,boolean as,boolean odor,boolean atdc,
    boolean ass,boolean dk) {
    // onlyOne is passed as true, so every call records a failure through addOutcomeOnly.
    addMultiDieRoll(n,as,true,false,odor,atdc,ass,dk);
  }
  
  /**
   * armour minus modifier is held to 1..12 for the table. A first die above it records a success,
   * then a second roll checked against 9-circName and 7-circName.
   */
  public void addInjuryRoll(int armour,int modifier,int firstDie,int secondDie,int circName) {
    // A first die above armour2 adds a second record, so one call can raise count by two. For
    // example, armour 8 with modifier 0 gives success 5/18, and a first die of 9 records weight
    // 3.6. Then circName 0 gives the pair 1/6 and 7/12, and a second die of 8 adds a halved
    // record.
    int armour2= armour-modifier;
    if(armour2<1) armour2= 1;
    if(armour2>12) armour2= 12;
    double onSuccess= probabilities[armour2];
    double onFailure= 1.0-probabilities[armour2];
    if(firstDie<=armour2)
      addOutcomeOnly(onSuccess,onFailure);
    else {
      addOutcome(onSuccess,onFailure);
      int higherOutcome= 9-circName;
      int lowerOutcome= 7-circName;
      if(higherOutcome>12) higherOutcome= 12;
      if(higherOutcome<1) higherOutcome= 1;
      if(lowerOutcome>12) lowerOutcome= 12;
      if(lowerOutcome<1) lowerOutcome= 1;
      if(circName+secondDie>9)
        addOutcome(probabilities[higherOutcome],1.0-probabilities[lowerOutcome]);
      else if(circName+secondDie>7)
        addOutcomeHalved(probabilities[higherOutcome],1.0-probabilities[lowerOutcome]);
      else {
        addOutcomeOnly(probabilities[higherOutcome],1.0-probabilities[lowerOutcome]);
      }
    }
  }
  
  public void addThresholdRoll(int n,int secondDie) {
    // For example, n 7 gives 5/12 against 7/12, and a second die of 8 records weight 2.4.
    if(n<1) n= 1;
    if(n>12) n= 12;
    if(secondDie>n) {
      addOutcome(probabilities[n],1.0-probabilities[n]);
    }
    else {
      addOutcomeOnly(probabilities[n],1.0-probabilities[n]);
    }
  }
  
  public String toString() {
    StringBuffer strb= new StringBuffer();
    strb.append(weightedSum);
    strb.append(" / ");
    strb.append(totalWeight);
    strb.append(" = ");
    // Unlike getProbability, this prints NaN when nothing is recorded (0.0/0.0).
    strb.append(weightedSum/totalWeight);
    return strb.toString();
  }
}
