/*
 * Nutrition figures for an extended recipe, one double per nutrient, with a text unit for a single
 * yield.
 */
package com.mitefen.android.api.models;

public class NutritionInfo {
	public String SingularYieldUnit;
	public double TotalCalories;
	public double CaloriesFromFat;
	public double TotalFat;
	public double SatFat;
	public double MonoFat;
	public double PolyFat;
	public double TransFat;
	public double Cholesterol;
	public double Sodium;
	public double TotalCarbs;
	public double DietaryFiber;
	public double Protein;
	public double Sugar;
	/**
	 * Percentage fields exist only for saturated and total fat, cholesterol, sodium,
	 * carbohydrates, fiber, protein and potassium.
	 */
	public double SatFatPct;
	public double TotalFatPct;
	public double CholesterolPct;
	public double SodiumPct;
	public double TotalCarbsPct;
	public double DietaryFiberPct;
	public double ProteinPct;
	public double Potassium;
	public double PotassiumPct;
}
